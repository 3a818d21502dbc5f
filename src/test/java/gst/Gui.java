/*
 * Helpers for GUI tests: start the program's windows, wait for them by polling, search their
 * component trees, press buttons and read message dialogs. Swing state is read or changed on the
 * event thread through invokeAndWait or invokeLater. Waiting uses TestHome.waitUntil, so every
 * helper gives up after a fixed number of seconds with an AssertionError.
 */
package gst;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Finds and works the windows of the program as a person would, from a test thread.
 */
class Gui {
	/**
	 * Closes every room as its window would, then every other window.
	 */
	static void closeAll() throws Exception {
		// Rooms get closeRoom before any window is disposed, so they go through their own closing
		// steps first.
		SwingUtilities.invokeAndWait(() -> {
			for (Window w : Window.getWindows())
				if (w instanceof GST_Room && w.isDisplayable())
					((GST_Room) w).closeRoom();
			for (Window w : Window.getWindows())
				w.dispose();
		});
	}

	/**
	 * Starts the program's login window and returns it.
	 */
	static javax.swing.JFrame login() throws Exception {
		// Starts client.Main with no arguments, then polls up to 20 seconds for a showing JFrame.
		client.Main.main(new String[0]);
		return window(javax.swing.JFrame.class, 20);
	}

	static GST_Room connect(javax.swing.JFrame frame) throws Exception {
		// The click is queued and returns at once; the room window is awaited for up to 60
		// seconds.
		click(button(frame, "Connect"));
		return window(GST_Room.class, 60);
	}

	/**
	 * Runs the call on the event thread and rethrows its exception on the caller's thread; a null
	 * result is passed through.
	 */
	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> failure = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				failure.set(e);
			}
		});
		if (failure.get() != null)
			throw failure.get();
		return result.get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Window> T window(Class<T> type, int seconds) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		// The result of waitUntil is not used; an empty reference afterwards is what reports the
		// timeout.
		TestHome.waitUntil(seconds, () -> {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing()) {
					found.set((T) w);
					return true;
				}
			return false;
		});
		if (found.get() == null)
			throw new AssertionError("no window " + type.getSimpleName());
		return found.get();
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test((T) c))
				return (T) c;
			if (c instanceof Container) {
				T inner = find((Container) c, type, test);
				if (inner != null)
					return inner;
			}
		}
		return null;
	}

	static AbstractButton button(Container root, String text) {
		return find(root, AbstractButton.class, b -> text.equals(b.getText()));
	}

	/**
	 * invokeLater does not wait for the click's handlers, so a modal dialog they open cannot block
	 * the test thread.
	 */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/**
	 * Waits for a message dialog, takes its message and closes it.
	 */
	static Object message(int seconds) throws Exception {
		AtomicReference<Object> message = new AtomicReference<>();
		// Each poll runs on the event thread. The first showing dialog that contains a JOptionPane
		// has its message taken and is disposed; a null message counts as no dialog.
		TestHome.waitUntil(seconds, () -> onEdt(() -> {
			for (Window w : Window.getWindows()) {
				JOptionPane pane = w instanceof JDialog && w.isShowing() ? find((JDialog) w, JOptionPane.class, p -> true) : null;
				if (pane != null) {
					message.set(pane.getMessage());
					w.dispose();
					return true;
				}
			}
			return false;
		}));
		if (message.get() == null)
			throw new AssertionError("no message dialog");
		return message.get();
	}
}
