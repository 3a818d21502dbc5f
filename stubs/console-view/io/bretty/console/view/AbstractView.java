/*
 * Stand-in for io.bretty's console-view library (AbstractView), which the registry does not serve.
 * Only the members that the client calls are here.
 */
package io.bretty.console.view;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * A screen of the console menus: it has a title shown while it runs and a name shown in its parent
 * menu.
 */
public abstract class AbstractView {
	protected String runningTitle;
	protected String nameInParentMenu;
	protected ViewConfig viewConfig;
	protected AbstractView parentView;

	protected AbstractView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		this.runningTitle = runningTitle;
		this.nameInParentMenu = nameInParentMenu;
		this.viewConfig = viewConfig;
	}

	public abstract void display();

	/**
	 * Called when this view's run ends and its parent menu is shown again.
	 */
	public void onBack() {
	}

	public void setNameInParentMenu(String name) {
		this.nameInParentMenu = name;
	}

	public String getNameInParentMenu() {
		return nameInParentMenu;
	}

	/**
	 * Reads one line from standard input byte by byte, so that nothing past the line is taken
	 * from other readers of System.in. Returns null at the end of input.
	 */
	protected static String readLine() {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		try {
			int c;
			while ((c = System.in.read()) != -1 && c != '\n')
				if (c != '\r')
					line.write(c);
			if (c == -1 && line.size() == 0)
				return null;
		} catch (IOException e) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}
