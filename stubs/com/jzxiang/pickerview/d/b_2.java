// Stand-in for the wheel picker library's (obfuscated) dismiss callback.
package com.jzxiang.pickerview.d;

import android.content.DialogInterface;

public interface b_2 {
    void a(DialogInterface dialog);
}
