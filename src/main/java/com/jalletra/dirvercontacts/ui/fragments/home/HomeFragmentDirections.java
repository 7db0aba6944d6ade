/*
 * Offers the two navigation actions that leave the home screen. The first goes to the
 * favorietsFragment destination with no arguments. The second goes to the rating screen and
 * carries an optional integer type that can be set before navigating. Because getArguments writes
 * type even when it is unset, the rating screen always gets the key, matching the default of 0 in
 * RatingFragmentArgs.
 */
package com.jalletra.dirvercontacts.ui.fragments.home;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.navigation.ActionOnlyNavDirections;
import androidx.navigation.NavDirections;

import com.jalletra.dirvercontacts.R;

import java.util.HashMap;

public class HomeFragmentDirections {
  private HomeFragmentDirections() {
  }

  @NonNull
  public static NavDirections actionHomeFragmentToFavorietsFragment() {
    return new ActionOnlyNavDirections(R.id.action_homeFragment_to_favorietsFragment);
  }

  @NonNull
  public static ActionHomeFragmentToRatingFragment actionHomeFragmentToRatingFragment() {
    return new ActionHomeFragmentToRatingFragment();
  }

  public static class ActionHomeFragmentToRatingFragment implements NavDirections {
    private final HashMap arguments = new HashMap();

    private ActionHomeFragmentToRatingFragment() {
    }

    @NonNull
    @SuppressWarnings("unchecked")
    public ActionHomeFragmentToRatingFragment setType(int type) {
      // Returns this so calls can be chained; a second call overwrites the earlier value.
      this.arguments.put("type", type);
      return this;
    }

    @Override
    @NonNull
    public Bundle getArguments() {
      Bundle __result = new Bundle();
      // An unset type is written as its default, 0.
      __result.putInt("type", arguments.containsKey("type") ? (int) arguments.get("type") : 0);
      return __result;
    }

    @Override
    public int getActionId() {
      return R.id.action_homeFragment_to_ratingFragment;
    }
  }
}
