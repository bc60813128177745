/*
 * LightJSBridge: quotes for light-app pages (QiiHybridFragment.injectJSAPI), through cordova.exec
 * to the LightJSBridge plugin; the callback gets {data, info: {errorcode, errormessage}}.
 *   LightJSBridge.call('quote.real', {code: '600570', type: 'XSHG.esa'}, function (r) { .. });
 *   LightJSBridge.call('quote.wizard', {keyword: '600'}, function (r) { .. r.data[0].name .. });
 * pageShouldBack(): "true" when the back key may leave the page, "false" when the page's own
 * LightJSBridge.onback() returned false (it handled the key).
 */
(function () {
    if (window.LightJSBridge) {
        return;
    }
    window.LightJSBridge = {
        call: function (action, param, callback) {
            cordova.exec(callback, callback, 'LightJSBridge', action, [param || {}]);
        },
        onback: null,
        pageShouldBack: function () {
            var bridge = window.LightJSBridge;
            return typeof bridge.onback == 'function' && bridge.onback() === false ? 'false' : 'true';
        }
    };
})();
