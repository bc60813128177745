/*
 * $: element query for injected page scripts, e.g. $('head').append('<style>..</style>') or
 * $('[rel=apple-touch-icon-precomposed]')[0].href. Injected after hybrid-API.js; a page's own
 * $ (jQuery) is kept.
 */
(function () {
    if (window.$) {
        return;
    }
    window.$ = function (selector) {
        var nodes = Array.prototype.slice.call(document.querySelectorAll(selector));
        nodes.append = function (html) {
            for (var i = 0; i < nodes.length; i++) {
                nodes[i].insertAdjacentHTML('beforeend', html);
            }
            return nodes;
        };
        return nodes;
    };
})();
