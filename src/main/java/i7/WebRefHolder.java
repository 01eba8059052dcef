/*
 * WebCallback that only keeps a reference to one iWeb.
 */
package i7;

final class WebRefHolder implements WebCallback {
	final iWeb web;

	WebRefHolder(iWeb web) {
		this.web = web;
	}
}
