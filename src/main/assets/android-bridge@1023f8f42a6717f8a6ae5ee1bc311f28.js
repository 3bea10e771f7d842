(function (window) {
    var bridge = window.WebViewJavascriptBridge;
    if (bridge && typeof bridge.invoke === 'function') {
        return;
    }
    var nativeApi = bridge;
    var callbacks = {};
    var handlers = {};
    var uniqueId = 1;

    function send(message) {
        var json = JSON.stringify(message);
        if (nativeApi && typeof nativeApi._js2android === 'function') {
            nativeApi._js2android(json);
        } else {
            prompt(json, '__bridge__');
        }
    }

    function invoke(handlerName, data, callback) {
        var message = {handlerName: handlerName, data: data || {}};
        if (typeof callback === 'function') {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[callbackId] = callback;
            message.callbackId = callbackId;
        }
        send(message);
    }

    function on(handlerName, handler) {
        handlers[handlerName] = handler;
    }

    function _android2js(json) {
        var message = JSON.parse(json);
        if (message.responseId) {
            var callback = callbacks[message.responseId];
            if (callback) {
                delete callbacks[message.responseId];
                callback(message.responseData);
            }
            return;
        }
        var callbackId = message.callbackId;
        var reply = function (responseData) {
            if (callbackId) {
                send({responseId: callbackId, responseData: responseData});
            }
        };
        var handler = handlers[message.handlerName];
        if (typeof handler === 'function') {
            handler(message.data, reply);
        } else {
            reply({ret: false});
        }
    }

    window.WebViewJavascriptBridge = {
        invoke: invoke,
        on: on,
        _js2android: function (json) {
            send(typeof json === 'string' ? JSON.parse(json) : json);
        },
        _android2js: _android2js
    };
    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    document.dispatchEvent(readyEvent);
})(window);
