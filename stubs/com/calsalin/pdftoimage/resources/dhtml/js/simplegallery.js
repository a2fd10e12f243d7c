/*
 * Stand-in for the "Simple Controls Gallery" script that the DHTML image slideshow (index.html
 * written by the program) loads as js/simplegallery.js. Written from what that page uses, on top
 * of jQuery (js/jquery.js):
 *   new simpleGallery({wrapperid, dimensions:[w,h], imagearray:[[src, link, target, text], ...],
 *                      autoplay:[on, delay ms, cycles], persist, fadeduration ms,
 *                      oninit:function(){...}, onslide:function(curslide, i){...}})
 *   this.showhidenavpanel('show' | 'hide')
 * and the page's own markup inside the wrapper: two .gallerylayer divs the slides fade between,
 * a .navpanellayer with the Prev / Play / Next .navimages and a .gallerystatus line, and a
 * .gallerydesc box whose .gallerydesctext shows a slide's text.
 */
function simpleGallery(settings) {
	var g = this;
	g.setting = settings;
	g.curimage = 0;
	g.playing = false;
	g.cycles = 0;
	g.timer = null;
	jQuery(function() {
		g.wrapper = jQuery('#' + settings.wrapperid);
		g.layers = g.wrapper.find('.gallerylayer');
		g.navpanel = g.wrapper.find('.navpanellayer');
		g.status = g.wrapper.find('.gallerystatus');
		g.desc = g.wrapper.find('.gallerydesc');
		g.descText = g.wrapper.find('.gallerydesctext');
		g.playButton = g.navpanel.find('img[title="Play"]');
		g.wrapper.css({width: settings.dimensions[0] + 'px', height: settings.dimensions[1] + 'px'});
		g.navpanel.css({top: (settings.dimensions[1] - g.navpanel.outerHeight()) + 'px'});
		g.navpanel.find('img[title="Prev"]').click(function() { g.stop(); g.navigate(-1); });
		g.navpanel.find('img[title="Next"]').click(function() { g.stop(); g.navigate(1); });
		g.playButton.click(function() { if (g.playing) { g.stop(); } else { g.play(); } });
		g.showslide(0);
		if (settings.oninit) {
			settings.oninit.call(g);
		}
		if (settings.autoplay && settings.autoplay[0]) {
			g.play();
		}
	});
}

simpleGallery.prototype.showslide = function(i) {
	var g = this, images = g.setting.imagearray, item = images[i];
	var layer = jQuery(g.layers.get(g.curimage % 2 == 0 ? 1 : 0));
	var img = jQuery('<img />').attr('src', item[0]).css('border', '0');
	layer.empty().css({zIndex: 1000, display: 'none'});
	if (item[1]) {
		var link = jQuery('<a />').attr('href', item[1]);
		if (item[2]) {
			link.attr('target', item[2]);
		}
		layer.append(link.append(img));
	} else {
		layer.append(img);
	}
	g.layers.not(layer).css('zIndex', 999);
	layer.fadeIn(g.setting.fadeduration);
	g.curimage = i;
	g.status.text('Image ' + (i + 1) + ' of ' + images.length);
	g.descText.html(item[3] || '');
	g.desc.css('visibility', item[3] ? 'visible' : 'hidden');
	if (g.setting.onslide) {
		g.setting.onslide.call(g, layer.get(0), i);
	}
};

simpleGallery.prototype.navigate = function(step) {
	var n = this.setting.imagearray.length;
	this.showslide((this.curimage + step + n) % n);
};

simpleGallery.prototype.play = function() {
	var g = this, n = g.setting.imagearray.length;
	g.playing = true;
	g.playButton.attr({src: 'images/pause.png', title: 'Pause', alt: 'Pause'});
	g.timer = setInterval(function() {
		if (g.curimage == n - 1) {
			g.cycles++;
			// a cycle count of 0 plays for ever
			if (g.setting.autoplay && g.setting.autoplay[2] > 0 && g.cycles >= g.setting.autoplay[2]) {
				g.stop();
				return;
			}
		}
		g.navigate(1);
	}, (g.setting.autoplay && g.setting.autoplay[1]) || 2500);
};

simpleGallery.prototype.stop = function() {
	clearInterval(this.timer);
	this.playing = false;
	this.playButton.attr({src: 'images/play.png', title: 'Play', alt: 'Play'});
};

simpleGallery.prototype.showhidenavpanel = function(state) {
	var g = this;
	jQuery(function() {
		g.navpanel.css('visibility', state == 'show' ? 'visible' : 'hidden');
	});
};
