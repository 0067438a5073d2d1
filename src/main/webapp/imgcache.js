// The page's image cache: the applet (JsImageCache) has it load the images of the code base
// and hands them back to the applet's resourceLoaded, each byte b as the character b+33, or '='
// and b+62 (b-194 from 194 up) where that character would be '=' or beyond '~'; an image that
// cannot be had as its HTTP status. The applet sets applet and base, then calls start().
var ImgCache = {
	applet: null,
	base: null,
	state: 0,
	install: function (w) {
		w.requestImage = ImgCache.request;
		w.imgState = function (poll) { return ImgCache.state; };
	},
	start: function () {
		ImgCache.state = !ImgCache.applet ? 401 : ImgCache.base.indexOf(document.baseURI) != 0 ? 402 : 1;
	},
	escape: function (bytes) {
		var text = '';
		for (var i = 0; i < bytes.length; i++) {
			var b = bytes[i];
			text += b + 33 != 61 && b + 33 <= 126 ? String.fromCharCode(b + 33)
				: '=' + String.fromCharCode(b < 194 ? b + 62 : b - 194);
		}
		return text;
	},
	request: function (url, async) {
		var xhr = new XMLHttpRequest();
		xhr.open('GET', url, async);
		xhr.responseType = 'arraybuffer';
		xhr.onload = function () {
			ImgCache.applet.resourceLoaded(url, xhr.status == 200 || xhr.status == 0
				? ImgCache.escape(new Uint8Array(xhr.response)) : xhr.status);
		};
		xhr.onerror = function () { ImgCache.applet.resourceLoaded(url, 404); };
		xhr.send();
	}
};
