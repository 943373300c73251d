/*
 * Exception describing a JavaScript error: its file, line, column, source line, message and text
 * stack trace, plus an optional native handle to the JS error object. After construction,
 * setCoreException attaches a Java throwable and builds a merged frame array: the Java frames,
 * then frames parsed from the JS stack text, or one frame from fileName and sourceLine if there is
 * no stack text. getStackTrace returns that merged array. finalize sends a ReleaseTask for the
 * handle through the VmHandler captured at construction.
 */
package com.solvavo.vm;

import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Arrays;

import internal.ReleaseTask;
import internal.StringDecoder;
import internal.VmHandler;

public class KonyJSException extends Exception {


	  public String fileName = null;
	  public String message = null;
	  public String sourceLine = null;
	  /**
	   * -1 means the line is unknown; toString skips it in that case.
	   */
	  public int lineNumber = -1;
	  public int columnPos = -1;
	  /**
	   * Zero means no native object is held, so finalize releases nothing.
	   */
	  private long jsObject = 0;
	  public String stackTrack = null;
	  /**
	   * Captured from KonyMain in both constructors. It is only used to post the release in
	   * finalize.
	   */
	  public transient VmHandler errorReporter = null;
	  public Throwable javaException;
	  private StackTraceElement[] stackTraceElements = null;

	  public KonyJSException(String message) {
	    super(message);
	  	this.message = message;
	    errorReporter = KonyMain.getVmHandler();
	  }

	  public KonyJSException(String msg, String sourceURI, String sourceLine, String message, int lineNumber,
		      int columnPosition, String stackTrack) {
		    super(msg);
		    this.fileName = sourceURI;
		    this.sourceLine = sourceLine;
		    this.message = message;
		    this.lineNumber = lineNumber;
		    this.columnPos = columnPosition;
		    this.stackTrack = stackTrack;
		    errorReporter = KonyMain.getVmHandler();
		  }

	  @Override
	  public void finalize() throws Throwable {
			super.finalize();
		    // The release is posted only when a handle is set and the handler exists and is
		    // active; otherwise the native object is not released here.
		    if(jsObject!=0&& errorReporter != null &&errorReporter.isActive()) {
		    	errorReporter.post(new ReleaseTask(jsObject));
		    }
	  }

	  public Throwable getCoreException() {
	    return javaException;
	  }

	  public long getJSObject() {
	    return jsObject;
	  }

	  @Override
	public StackTraceElement[] getStackTrace() {
	    // Until setCoreException runs with a non-null argument, the Throwable's own trace is
	    // returned.
	    return stackTraceElements != null ? stackTraceElements : super.getStackTrace();
	  }


	public void setCoreException(Throwable e) {
	    javaException = e;
	    // With a null argument only the field is cleared; any earlier merged frames stay in place.
	    if(e != null){
	      StackTraceElement[] stackElement = e.getStackTrace();
	      // Java frames come first, so JS frames are appended after them.
	      ArrayList<StackTraceElement> element = new ArrayList<StackTraceElement>(Arrays.asList(stackElement));

	      if(stackTrack != null){
				String[] lines = stackTrack.split(StringDecoder.decode("", (char)5, (char)2));
				// When splitting gives a single piece, the whole text is parsed as one frame.
				if (lines.length > 1)
					for (String line : lines)
						element.add(parseStackTraceElement(line));
				else
					element.add(parseStackTraceElement(stackTrack));

	      }else if(fileName != null){
	    	  String[] fileNameArray = fileName.split(StringDecoder.decode("", (char)211, (char)4));
	    	  String fname = fileName;
	    	  if(fileNameArray.length > 1){
	    		  // Only the last piece of the path becomes the frame's file name.
	    		  fname = fileNameArray[fileNameArray.length-1];
	    	  }

	    	  String className = sourceLine.replaceAll(StringDecoder.decodeExtended("", (char)234, (char)1, (char)1), "");
	    	  String methodName = StringDecoder.decode("", (char)224, (char)2);
	    	  String[] classNameArray = className.split(StringDecoder.decode("", (char)123, (char)0));
	    	  // With one piece, methodName keeps its default and the whole cleaned source line is
	    	  // used as the class.
	    	  if(classNameArray.length > 1){
	    		  methodName = classNameArray[classNameArray.length-2];
	    		  className = classNameArray[classNameArray.length-1];
	    		  if(className.contains(StringDecoder.decode("#", (char)83, (char)5)))
	    			  className = className.split(StringDecoder.decode("", (char)229, (char)2))[0];
	    	  }

	    	  // lineNumber may still be -1 here if it was never supplied.
	    	  element.add(new StackTraceElement(methodName, className, fname, lineNumber));
	      }

	      stackTraceElements = element.toArray(new StackTraceElement[element.size()]);
	    }

	  }


	public void setJSObject(long jsObject) {
	    this.jsObject = jsObject;
	  }


	public String stackTrace() {
	    return stackTrack;
	  }

	  @Override
	public String toString() {
	    String s = "";
		    if(fileName != null) {
			    	s += fileName + StringDecoder.decode("\"=$", (char)255, (char)0);
			    }
		    if(lineNumber != -1){
			    	s += lineNumber + StringDecoder.decodeExtended("", (char)147, (char)100, (char)1) ;
			    }
		    if(sourceLine != null){
			    	s += sourceLine +  StringDecoder.decode(")", (char)222, (char)5) ;
			    }
		    if(message != null){
			    	s += message;
			    }
		    return s;
	  }

	// Builds a stack frame from one line of the JS stack trace.
	private StackTraceElement parseStackTraceElement(String element){
			String cls = StringDecoder.decode("", (char)72, (char)3);
			String fileStr = StringDecoder.decode("", (char)44, (char)4);
			String methodStr = element;
			int lineNum = 0;
			String[] methodArray = element.split(StringDecoder.decodeExtended("", (char)45, (char)252, (char)3));
			int methodArrayLen = methodArray.length;
			// For pieces [a, b, c], b becomes the method and c is split further for module and
			// line. With no separator the whole line becomes the method.
			if(methodArrayLen > 1 ){

				methodStr = methodArray[methodArrayLen -2];
				String[] classArray = methodArray[methodArrayLen-1].split(StringDecoder.decode("", (char)86, (char)1));
				int classArraylen = classArray.length;
				if(classArraylen > 1){
					String moduleStr = null;
					String lineStr = null;
					// Three or more location pieces give the third-last as module and the
					// second-last as line. Exactly two give a module only, so lineNum stays 0.
					if(classArraylen > 2){
						moduleStr = classArray[classArraylen-3];
						lineStr = classArray[classArraylen-2];
					}else{
						moduleStr = classArray[classArraylen-2];
					}
					if(lineStr != null){
						try{
								// A non-numeric line is ignored and lineNum stays 0.
								lineNum = Integer.parseInt(lineStr);
						}catch(NumberFormatException e){
						}
					}

					String[] moduleArray = moduleStr.split(StringDecoder.decode("", (char)10, (char)0));
					int moduleArrayLen = moduleArray.length;
					if(moduleArrayLen > 1){
						// Only the last piece of the module becomes the file.
						fileStr = moduleArray[moduleArrayLen-1];
					}else{
					fileStr = moduleArray[0];
					}
				}else{

					fileStr = classArray[0];

				}
			}

			// The class is always the fixed default from the first step.
			return new StackTraceElement(cls, methodStr, fileStr, lineNum);
		}

}
