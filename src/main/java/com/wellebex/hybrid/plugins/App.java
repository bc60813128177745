package com.wellebex.hybrid.plugins;

/**
 * App事件处理
 */
public class App extends org.apache.cordova.App {
}
