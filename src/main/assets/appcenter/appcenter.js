/*
 * appcenter: the light-app API of a web_light page (HSMenuWebPageActivity), injected after
 * hybrid-API.js. Each call runs the page method of that name with {callback, param}; the callback
 * gets {data, info: {errorcode, errormessage}} (errorcode "0" on success).
 *   appcenter.queryRealtime({code: '600570', type: 'XSHG.esa'}, function (r) { .. r.data.LastPx .. });
 */
(function () {
    if (window.appcenter || !window.hybrid) {
        return;
    }
    var methods = ['getUserInfo', 'setValue', 'getValue', 'stockQuery', 'queryRealtime', 'showMenu', 'openWeb',
        'back', 'close', 'openStockQuote', 'mystockList', 'mystockAdd'];
    var appcenter = {};
    for (var i = 0; i < methods.length; i++) {
        (function (method) {
            appcenter[method] = function (param, callback) {
                hybrid.call(method, param, callback);
            };
        })(methods[i]);
    }
    window.appcenter = appcenter;
    if (!window.$) {
        /* the page's icon lookup ($('[rel=apple-touch-icon-precomposed]')) needs an element query */
        window.$ = function (selector) {
            return Array.prototype.slice.call(document.querySelectorAll(selector));
        };
    }
})();
