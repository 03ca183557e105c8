/*
 * Registers the self-update bridge module with React Native: one SelfUpdateModule bound to the
 * given context, and no view managers.
 */
package com.dalreza.rnkit.selfupdate;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class SelfUpdatePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // A new module is built on each call, and the test reads element 0 of this list and casts it.
    return Collections.singletonList(new SelfUpdateModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
