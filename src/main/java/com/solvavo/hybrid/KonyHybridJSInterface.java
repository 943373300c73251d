package com.solvavo.hybrid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.Serializable;

import runtime.StringCipher;
import runtime.TableParser;
import runtime.NativeBridge;
import runtime.ScriptLoader;

public class KonyHybridJSInterface {

	private final String tag = StringCipher.decrypt("<aam=oYjb^EOFlseshdgj", '<', 'Ê', '\u0000');

	private int mode;

	public KonyHybridJSInterface(final int mode) {
		this.mode = mode;
	}

	private void executeScript(final String script) {
		this.postScript(script, 0L);
	}

	public static int getMode(final KonyHybridJSInterface khjsi) {
		return khjsi.mode;
	}

	private void scheduleScript(final String script) {
		if (script != null) {
			this.postScript(script, 0L);
		}
	}

	private boolean isEnabled() {
		return this.mode == 1 ? NativeBridge.enabledForModeOne : NativeBridge.enabledByDefault;
	}

	private void retryScript(final String script) {
		if (this.mode == 2) {
			this.postScript(script, 0L);
		} else {
			final ScriptLoader loader = ScriptLoader.forId(script);

			if (loader != null && loader instanceof NativeBridge) {
				((NativeBridge) loader).setRetrying(true);
				this.postScript(script, 1000L);
			}
		}
	}

	private void postScript(final String script, final long delay) {
		final Handler handler = KonyMain.getMainHandler();
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				final ScriptLoader loader = ScriptLoader.forId(script);

				if (loader != null) {
					loader.load();
				}

			}

		};

		handler.postDelayed(runnable, delay);
	}

	@JavascriptInterface
	public void executeFunctionInNativeContext(final String functionName, final String args) {
		final Function function = KonyMain.getFunctionRegistry().lookupFunction(functionName);

		if (function != null) {
			final Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = function;
			LuaTable argTable = null;

			if (args != null) {
				if (this.mode == 1) {
					argTable = TableParser.parseTable(args, 1);
				} else {
					argTable = TableParser.parseTable(args, 0);
				}
			}

			if (argTable != null) {
				final Bundle bundle = new Bundle();

				for (int i = 0; i < argTable.list.size(); ++i) {
					final Object obj = argTable.list.get(i);
					
					if (obj instanceof String) {
						bundle.putString(StringCipher.decryptAlt(")\"5", '\u0016', '\u0003') + i, (String) obj);
					} else if (obj instanceof Double) {
						bundle.putDouble(StringCipher.decryptAlt("\u0017\u0010#", '\u00a9', '\u0004') + i, (double) obj);
					} else if (obj instanceof Boolean) {
						bundle.putBoolean(StringCipher.decryptAlt("92E", '±', '\u0001') + i, (boolean) obj);
					} else {
						bundle.putSerializable(StringCipher.decrypt("D?T", 'À', 'ç', '\u0000') + i, (Serializable) obj);
					}
				}

				msg.setData(bundle);
			}

			KonyMain.getMainHandler().sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public void executeFunctionInSPAContext(final String script, final String args) {
		
		final Handler handler = KonyMain.getMainHandler();
		
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				
				NativeBridge.invokeInSPAContext(script, TableParser.parseTable(args, 0));

			}

		};
		
		handler.post(runnable);
		
	}

	@JavascriptInterface
	public void executeFunctionInTCContext(final String script, final String args) {

		if (this.mode == 1) {
			NativeBridge.invokeInTCContext(script, TableParser.parseTable(args, 1));
		} else {
			NativeBridge.invokeInTCContext(script, TableParser.parseTable(args, 0));
		}

	}

}
