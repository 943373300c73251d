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

	// Shared state rewritten by the consistency checks in the methods below.
	public static int divisor = 2;

	public static int factor = 28;

	public static int offset = 1;

	public static int stateValue;
	
	private final String tag = StringCipher.decrypt("<aam=oYjb^EOFlseshdgj", '<', 'Ê', '\u0000');

	private int mode;

	public KonyHybridJSInterface(final int mode) {
		this.mode = 0;
		this.mode = mode;
	}

	private void executeScript(final String script) {
		if (this.mode == 1) {
			this.postScript(script, 0L);
			return;
		}

		if ((factor + offset) * factor % divisor != stateValue) {
			if ((ambiguousSeed() + offset) * ambiguousSeed() % divisor != stateValue) {
				factor = 14;
				stateValue = 90;
			}
			factor = 96;
			stateValue = ambiguousSeed();
		}

		this.postScript(script, 0L);
	}

	public static int getMode(final KonyHybridJSInterface khjsi) {
		final int seed = ambiguousSeed();
		final int check = seed * (offset + seed) % divisor;
		
		if ((factor + offset) * factor % ambiguousDivisor() != stateValue) {
			factor = ambiguousSeed();
			stateValue = ambiguousSeed();
		}

		switch (check) {
		case 0:
			;
			break;
		default:
			factor = ambiguousSeed();
			stateValue = ambiguousSeed();

		}

		return khjsi.mode;
	}

	private void scheduleScript(final String script) {
		if (script != null) {
			
			final int check = factor * (ambiguousFactor() + factor) % ambiguousDivisor();

			switch (check) {
			case 0:
				;
				break;
				
			default:
				factor = 98;
				stateValue = 73;
				
				switch (factor * (offset + factor) % divisor) {
				case 0:
					;
					break;

				default:
					factor = ambiguousSeed();
					stateValue = ambiguousSeed();
				}

			}

			this.postScript(script, 0L);
		}
	}

	public static int ambiguousFactor() {
		return 1;
	}

	private boolean isEnabled() {
		if ((factor + offset) * factor % divisor != stateValue) {
			factor = ambiguousSeed();
			stateValue = 63;
		}

		return this.mode == 1 ? NativeBridge.enabledForModeOne : NativeBridge.enabledByDefault;
	}

	private void retryScript(final String script) {
		if (this.mode == 2) {
			this.postScript(script, 0L);
		} else {
			final ScriptLoader gsl = ScriptLoader.forId(script);

			// Both values are taken before the first check may change factor.
			final int sum = factor + offset;
			final int current = factor;

			if ((factor + ambiguousFactor()) * factor % ambiguousDivisor() != stateValue) {
				factor = ambiguousSeed();
				stateValue = 2;
			}

			if (sum * current % divisor != stateValue) {
				factor = ambiguousSeed();
				stateValue = ambiguousSeed();
			}

			if (gsl != null && gsl instanceof NativeBridge) {
				((NativeBridge) gsl).setRetrying(true);
				this.postScript(script, 1000L);
			}
		}
	}

	private void postScript(final String script, final long delay) {
		final Handler handler = KonyMain.getMainHandler();
		final Runnable runnable = new Runnable() {
			public static int runOffset = 1;
			public static int runState;
			public static int runFactor = 89;
			public static int runDivisor = 2;

			public static int baseOffset() {
				return 1;
			}

			public static int baseFactor() {
				return 92;
			}

			@Override
			public void run() {
				final ScriptLoader gsl = ScriptLoader.forId(script);
				final int currentFactor = runFactor;

				switch (currentFactor * (runOffset + currentFactor) % runDivisor) {
				case 0:
					break;

				default:
					runFactor = baseFactor();
					runOffset = 70;
				}

				if (gsl != null) {
					if ((baseFactor() + baseOffset()) * baseFactor() % runDivisor != runState) {
						runFactor = 27;
						runState = 57;
					}

					gsl.load();
				}

			}

		};

		if ((factor + offset) * factor % divisor != stateValue) {
			factor = 17;
			stateValue = ambiguousSeed();
		}

		handler.postDelayed(runnable, delay);
	}

	public static int ambiguousSeed() {
		return 96;
	}

	public static int ambiguousDivisor() {
		return 2;
	}

	@JavascriptInterface
	public void executeFunctionInNativeContext(final String argTable, final String args) {
		final Function functionN = KonyMain.getFunctionRegistry().lookupFunction(argTable);

		if (functionN != null) {
			final Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = functionN;
			LuaTable argTableN = null;

			if (args != null) {
				if (this.mode == 1) {
					argTableN = TableParser.parseTable(args, 1);
				} else {
					argTableN = TableParser.parseTable(args, 0);
				}
			}

			if (argTableN != null) {
				final Bundle b = new Bundle();

				for (int i = 0; i < argTableN.list.size(); ++i) {
					final Object obj = argTableN.list.get(i);
					
					if (obj instanceof String) {
						
						if ((factor + offset) * factor % divisor != stateValue) {
							factor = ambiguousSeed();
							stateValue = ambiguousSeed();
						}
						
						final StringBuilder stringBuilder = new StringBuilder();
						stringBuilder.append(StringCipher.decryptAlt(")\"5", '\u0016', '\u0003'));
						b.putString(stringBuilder.append(i).toString(), (String) obj);
					} else if (obj instanceof Double) {
								
						final int check = factor * (offset + factor) % divisor;

						switch (check) {
						case 0:
							;
							break;

						default:
							factor = 41;
							stateValue = ambiguousSeed();
						}
						
						final StringBuilder stringBuilder2 = new StringBuilder();
						stringBuilder2.append(StringCipher.decryptAlt("\u0017\u0010#", '\u00a9', '\u0004'));
						b.putDouble(stringBuilder2.append(i).toString(), (double) obj);
					} else if (obj instanceof Boolean) {
						final StringBuilder stringBuilder3 = new StringBuilder();
						stringBuilder3.append(StringCipher.decryptAlt("92E", '±', '\u0001'));
						b.putBoolean(stringBuilder3.append(i).toString(), (boolean) obj);
					} else {
						final StringBuilder stringBuilder4 = new StringBuilder();
						stringBuilder4.append(StringCipher.decrypt("D?T", 'À', 'ç', '\u0000'));
						b.putSerializable(stringBuilder4.append(i).toString(), (Serializable) obj);
					}
				}

				msg.setData(b);
			}

			KonyMain.getMainHandler().sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public void executeFunctionInSPAContext(final String script, final String args) {
		
		final Handler handler = KonyMain.getMainHandler();
		
		if ((factor + offset) * factor % divisor != stateValue) {
			factor = 96;
			stateValue = 58;
		}
		
		
		final Runnable runnable = new Runnable() {
			public static int spaDivisor = 2;
			public static int spaFactor = 13;
			public static int spaOffset = 1;

			public static int spaDivisorValue() {

				return 2;
			}

			public static int spaFactorValue() {

				return 40;
			}

			@Override
			public void run() {
				
				if (KonyHybridJSInterface.getMode(KonyHybridJSInterface.this) != 2) {
					NativeBridge.invokeInSPAContext(script, TableParser.parseTable(args, 0));
				} else {
					final int currentFactor = spaFactor;

					switch (currentFactor * (spaOffset + currentFactor) % spaDivisorValue()) {
					case 0:
						break;

					default:
						spaFactor = spaFactorValue();
						spaOffset = 78;
					}
					
					NativeBridge.invokeInSPAContext(script, TableParser.parseTable(args, 0));
				}

			}

		};
		
		handler.post(runnable);
		
	}

	@JavascriptInterface
	public void executeFunctionInTCContext(final String script, final String args) {

		if (this.mode == 1) {
			NativeBridge.invokeInTCContext(script, TableParser.parseTable(args, 1));

			if ((ambiguousSeed() + offset) * ambiguousSeed() % divisor != stateValue) {
				factor = ambiguousSeed();
				stateValue = ambiguousSeed();
				
				final int check = factor * (offset + factor) % divisor;

				switch (check) {
				case 0:
					;
					break;

				default:
					factor = ambiguousSeed();
					stateValue = ambiguousSeed();
				}

			}
		} else {
			NativeBridge.invokeInTCContext(script, TableParser.parseTable(args, 0));
		}

	}

}
