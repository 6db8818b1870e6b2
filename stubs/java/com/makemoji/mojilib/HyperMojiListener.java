// Stand-in for com.makemoji.mojilib.HyperMojiListener (Makemoji mojilib), which is not served: the
// listener FragmentNewChat hands to MojiInputLayout.setHyperMojiClickListener.
package com.makemoji.mojilib;

public interface HyperMojiListener {
    void onClick(String url);
}
