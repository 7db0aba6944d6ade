/*
 * Reads the rating screen's integer argument type from a navigation Bundle and uses 0 when the key
 * is absent, so fromBundle never throws.
 */
package com.jalletra.dirvercontacts.ui.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.NavArgs;

import java.util.HashMap;

public class RatingFragmentArgs implements NavArgs {
  private final HashMap arguments = new HashMap();

  private RatingFragmentArgs() {
  }

  @NonNull
  @SuppressWarnings("unchecked")
  public static RatingFragmentArgs fromBundle(@NonNull Bundle bundle) {
    RatingFragmentArgs __result = new RatingFragmentArgs();
    bundle.setClassLoader(RatingFragmentArgs.class.getClassLoader());
    // type is optional: without the key it takes its default value, 0.
    if (bundle.containsKey("type")) {
      __result.arguments.put("type", bundle.getInt("type"));
    } else {
      __result.arguments.put("type", 0);
    }
    return __result;
  }

  @SuppressWarnings("unchecked")
  public int getType() {
    // The cast unboxes the stored Integer; the key is always present because both branches of
    // fromBundle put it.
    return (int) arguments.get("type");
  }
}
