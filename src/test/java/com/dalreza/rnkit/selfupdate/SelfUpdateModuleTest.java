/*
 * Robolectric tests for the self-update module, reached through the package so that its
 * registration is checked too. Each test calls openAppStore through open, reads the intent the
 * activity started, and feeds fake activity results or lifecycle events through the context to see
 * how the mocked promise settles.
 */
package com.dalreza.rnkit.selfupdate;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import android.app.Activity;
import android.content.Intent;
import com.facebook.react.bridge.*;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SelfUpdateModuleTest {
  private final ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
  private final List<NativeModule> modules = new SelfUpdatePackage().createNativeModules(context);
  private final SelfUpdateModule module = (SelfUpdateModule) modules.get(0);
  private final Activity activity = Robolectric.setupActivity(Activity.class);
  private final Promise promise = mock(Promise.class);
  { context.onHostResume(activity); }

  private Intent open(String flag) {
    module.openAppStore(flag, "com.app", true, promise);
    // Takes the next started intent off the shadow's queue, so each call sees the intent from its
    // own openAppStore.
    return Shadows.shadowOf(activity).getNextStartedActivity();
  }

  @Test
  public void registersOneModuleNamedSelfUpdate() {
    assertEquals(1, modules.size());
    assertEquals("SelfUpdate", module.getName());
    assertTrue(new SelfUpdatePackage().createViewManagers(context).isEmpty());
  }

  @Test
  public void opensMarketPageForResult() {
    Intent intent = open("1");
    assertEquals(Intent.ACTION_VIEW, intent.getAction());
    assertEquals("market://details?id=com.app", intent.getDataString());
    assertEquals(1001, Shadows.shadowOf(activity).getNextStartedActivityForResult().requestCode);
  }

  @Test
  public void opensOppoStoreElseHeytap() {
    // With only com.heytap.market installed it is picked; once com.oppo.market is added, that one
    // wins and its URL carries the caller and atd parameters.
    Shadows.shadowOf(activity.getPackageManager()).addPackage("com.heytap.market");
    assertEquals("com.heytap.market", open("1008").getPackage());
    Shadows.shadowOf(activity.getPackageManager()).addPackage("com.oppo.market");
    Intent intent = open("1008");
    assertEquals("com.oppo.market", intent.getPackage());
    assertEquals("market://details?id=com.app&caller=com.app&atd=true", intent.getDataString());
  }

  @Test
  public void resolvesOnceOnReturnWithRequestCode1001() {
    open("1");
    // Request code 1002 is ignored, a cancelled 1001 result still resolves, and the later OK
    // result must not resolve again, since verify expects exactly one call.
    context.onActivityResult(activity, 1002, Activity.RESULT_OK, null);
    verify(promise, never()).resolve(any());
    context.onActivityResult(activity, 1001, Activity.RESULT_CANCELED, null);
    context.onActivityResult(activity, 1001, Activity.RESULT_OK, null);
    verify(promise).resolve(null);
  }

  @Test
  public void rejectsWhatCannotBeDone() {
    // One mock promise serves all three calls, so each verify checks its own error code: a null
    // flag, flag 1008 with neither store installed, and no current activity.
    open(null);
    verify(promise).reject(eq("E_FAILED_TO_OPEN_STORE"), anyString());
    open("1008");
    verify(promise).reject(eq("E_STORE_NOT_FOUND"), anyString());
    context.onHostDestroy();
    open("1");
    verify(promise).reject(eq("E_ACTIVITY_DOES_NOT_EXIST"), anyString());
  }
}
