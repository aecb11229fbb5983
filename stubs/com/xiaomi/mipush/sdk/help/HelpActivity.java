/* Stand-in for the MiPush SDK's help screen (not served): an empty Activity. */
package com.xiaomi.mipush.sdk.help;

import android.app.Activity;

public class HelpActivity extends Activity {
}
