/*
 * The page side of the Cordova stand-in (stubs/android/org/apache/cordova): cordova.exec goes to
 * window._cordovaNative.exec(service, action, callbackId, argsJson); native code answers with
 * cordova.callbackFromNative(callbackId, success, status, [message], keepCallback) and sends
 * events with cordova.fireDocumentEvent(name, data). Callback ids may also be event names that
 * native code fires again and again (HybridActivity.fireEvent).
 */
(function () {
    var OK = 1, NO_RESULT = 0;
    var handlers = {};
    var channel = { onDestroy: { fire: function () { cordova.fireDocumentEvent('destroy'); } } };

    var cordova = window.cordova = {
        callbackId: Math.floor(Math.random() * 2000000000),
        callbacks: {},
        exec: function (success, fail, service, action, args) {
            var callbackId = service + cordova.callbackId++;
            if (success || fail) {
                cordova.callbacks[callbackId] = { success: success, fail: fail };
            }
            window._cordovaNative.exec(service, action, callbackId, JSON.stringify(args || []));
        },
        callbackFromNative: function (callbackId, success, status, args, keepCallback) {
            var callback = cordova.callbacks[callbackId];
            if (callback) {
                if (success && status == OK) {
                    callback.success && callback.success.apply(null, args);
                } else if (!success) {
                    callback.fail && callback.fail.apply(null, args);
                }
                if (!keepCallback) {
                    delete cordova.callbacks[callbackId];
                }
            }
        },
        fireDocumentEvent: function (name, data) {
            var evt = document.createEvent('Events');
            evt.initEvent(name, false, false);
            if (data) {
                for (var k in data) {
                    evt[k] = data[k];
                }
            }
            document.dispatchEvent(evt);
        },
        require: function (name) {
            return name == 'cordova/channel' ? channel : undefined;
        }
    };
    window.setTimeout(function () { cordova.fireDocumentEvent('deviceready'); }, 0);
})();
