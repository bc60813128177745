/*
 * hybrid: the native calls of a hybrid page, injected after each page load (QiiInfoWebPageActivity,
 * HSMenuWebPageActivity). Everything goes through cordova.exec (www/cordova.js) to the plugins of
 * res/xml/hybrid.xml: hybrid.core to "Core", hybrid.ui to "UI". hybrid.call(method, param, callback)
 * runs a method of the page's own Java side through Core.execMethod with {callback, param}; the
 * page answers with an event named by callback ({data, info: {errorcode, errormessage}}).
 */
(function () {
    if (window.hybrid) {
        return;
    }
    var seq = 0;

    function exec(service, action, args, success, fail) {
        cordova.exec(success, fail, service, action, args || []);
    }

    var core = {
        openPage: function (template, args) { exec('Core', 'openPage', [template, args || {}]); },
        back: function (pageId) { exec('Core', 'back', pageId == null ? [] : [pageId]); },
        closeApp: function () { exec('Core', 'closeApp'); },
        execMethod: function (name, param) { exec('Core', 'execMethod', [name, param == null ? '' : String(param)]); },
        execMethodForResult: function (name, param, success) {
            exec('Core', 'execMethodForResult', [name, param == null ? '' : String(param)], success);
        },
        readConfig: function (key, success) { exec('Core', 'readConfig', [key], success); },
        writeConfig: function (key, value) { exec('Core', 'writeConfig', [key, value]); },
        readDataSet: function (name, key, success) { exec('Core', 'readDataSet', [name, key], success); },
        writeDataSet: function (name, key, value) { exec('Core', 'writeDataSet', [name, key, value]); },
        sendHybridBroadcast: function (name, data) { exec('Core', 'sendHybridBroadcast', data ? [name, data] : [name]); }
    };

    var ui = {
        setTitle: function (title) { exec('UI', 'top.setTitle', [title]); },
        hideTop: function () { exec('UI', 'top.hide'); },
        showTop: function () { exec('UI', 'top.show'); },
        switchToTab: function (index) { exec('UI', 'bottom.switchToTab', [index]); }
    };

    window.hybrid = {
        core: core,
        ui: ui,
        call: function (method, param, callback) {
            var id = 'hybrid_' + method + '_' + (seq++);
            if (callback) {
                cordova.callbacks[id] = { success: callback };
            }
            core.execMethod(method, JSON.stringify({ callback: id, param: param || {} }));
        }
    };
})();
