// Stand-in for the applet host (a browser's Java plug-in or appletviewer), which Java 17 no longer
// has: it puts the applet in a window, starts it, and prints the pages the applet asks to show.
package viewer;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;

import solvinor.Speedoku;

@SuppressWarnings({"deprecation", "removal"})
public class AppletViewer implements AppletStub, AppletContext {
	static {
		// A browser's plug-in knows the javascript: scheme; plain Java needs a handler for it.
		URL.setURLStreamHandlerFactory(protocol -> !"javascript".equals(protocol) ? null : new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) throws IOException {
				throw new IOException("no page to run " + u);
			}
		});
	}

	public static void main(String[] args) {
		host(new Speedoku());
	}

	/** Hosts the applet in a 320×480 window, as the page would, and returns the window. */
	public static Frame host(Applet applet) {
		Frame frame = new Frame("Speedoku");
		applet.setStub(new AppletViewer());
		applet.setPreferredSize(new Dimension(320, 480));
		frame.add(applet);
		frame.setResizable(false);
		frame.pack();
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		applet.init();
		applet.start();
		frame.setVisible(true);
		return frame;
	}

	public boolean isActive() { return true; }
	public URL getDocumentBase() { return null; }
	public URL getCodeBase() { return null; }
	public String getParameter(String name) { return null; }
	public AppletContext getAppletContext() { return this; }
	public void appletResize(int width, int height) {}

	public AudioClip getAudioClip(URL url) { return null; }
	public Image getImage(URL url) { return null; }
	public Applet getApplet(String name) { return null; }
	public Enumeration<Applet> getApplets() { return Collections.emptyEnumeration(); }
	public void showDocument(URL url) { System.out.println(url); }
	public void showDocument(URL url, String target) {}
	public void showStatus(String status) {}
	public void setStream(String key, InputStream stream) {}
	public InputStream getStream(String key) { return null; }
	public Iterator<String> getStreamKeys() { return Collections.emptyIterator(); }
}
