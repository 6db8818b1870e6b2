// Stand-in for com.makemoji.mojilib.model.MojiModel (Makemoji mojilib), which is not served:
// FragmentNewChat only calls fromJson and discards the result.
package com.makemoji.mojilib.model;

import org.json.JSONObject;

public class MojiModel {

    public static MojiModel fromJson(JSONObject json) {
        return new MojiModel();
    }
}
