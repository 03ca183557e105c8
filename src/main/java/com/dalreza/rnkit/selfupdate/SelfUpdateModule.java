package com.dalreza.rnkit.selfupdate;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class SelfUpdateModule extends ReactContextBaseJavaModule {

  /**
   * onActivityResult compares against this code to tell this module's launch from other activity
   * results.
   */
  private static final int REQUEST_CODE = 1001; // 请求码
  /**
   * A later openAppStore call overwrites this before an earlier one has returned.
   */
  private Promise mPromise;

  public SelfUpdateModule(ReactApplicationContext reactContext) {
    super(reactContext);
    // The listener is registered once, here, so it receives the results of every launch this
    // module makes.
    reactContext.addActivityEventListener(mActivityEventListener);
  }

  @Override
  public String getName() {
    return "SelfUpdate";
  }

  @ReactMethod
  public void openAppStore(String flag, String packageName, boolean changeTime, final Promise promise) {
    Activity currentActivity = getCurrentActivity();
    if (currentActivity == null) {
      promise.reject("E_ACTIVITY_DOES_NOT_EXIST", "Activity doesn't exist");
      return;
    }

    try {
      // This must be stored before the store starts, so the listener can find it.
      mPromise = promise;
      Intent intent = new Intent(Intent.ACTION_VIEW);
      Uri uri;
      // The flag is lowercased first; any value other than "1008" gets the plain URI with only the
      // id.
      switch (flag.toLowerCase()) {
        case "1008":
          uri = createUri(packageName, changeTime);
          PackageManager packageManager = currentActivity.getPackageManager();
          // The first store package is tried first; getPackageInfo throws NameNotFoundException
          // when a package is absent, which moves on to the second.
          try {
            packageManager.getPackageInfo("com.oppo.market", 0);
            intent.setPackage("com.oppo.market");
          } catch (PackageManager.NameNotFoundException e) {
            try {
              packageManager.getPackageInfo("com.heytap.market", 0);
              intent.setPackage("com.heytap.market");
            } catch (PackageManager.NameNotFoundException ignored) {
              promise.reject("E_STORE_NOT_FOUND", "OPPO应用商店未安装");
            }
          }
          break;
        default:
          uri = Uri.parse("market://details?id=" + packageName);
      }
      intent.setData(uri);
      currentActivity.startActivityForResult(intent, REQUEST_CODE);
    } catch (Exception e) {
      promise.reject("E_FAILED_TO_OPEN_STORE", "打开应用商店失败" + e.getMessage());
    }
  }

  private Uri createUri(String packageName, boolean changeTime) {
    return Uri.parse("market://details?id=" + packageName
        + "&caller=" + packageName
        + "&atd=" + (changeTime ? "true" : "false"));
  }

  private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
      // Clearing the promise after resolving means any later result with the same code is ignored.
      if (requestCode == REQUEST_CODE && mPromise != null) {
        // 从应用商店返回后完成 Promise
        mPromise.resolve(null);
        mPromise = null;
      }
    }
  };
}
