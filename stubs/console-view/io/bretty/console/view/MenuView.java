/*
 * Stand-in for io.bretty's console-view library (MenuView), which the registry does not serve.
 * Only the members that the client calls are here.
 */
package io.bretty.console.view;

import java.util.ArrayList;
import java.util.List;

/**
 * A numbered list of views; 0 goes back to the parent menu (or quits the top menu).
 */
public class MenuView extends AbstractView {
	private final List<AbstractView> items = new ArrayList<AbstractView>();
	private boolean back;

	public MenuView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInParentMenu, viewConfig);
	}

	public void addMenuItem(AbstractView view) {
		view.parentView = this;
		items.add(view);
	}

	/**
	 * Ends this menu's run once the item being run returns.
	 */
	public void goBack() {
		back = true;
	}

	@Override
	public void display() {
		back = false;
		while (!back) {
			System.out.println();
			System.out.println(runningTitle);
			for (int i = 0; i < items.size(); i++)
				System.out.println(String.format("%d) %s", i + 1, items.get(i).getNameInParentMenu()));
			System.out.println(parentView == null ? "0) Quit" : "0) Back");
			System.out.print("Please select an option: ");
			System.out.flush();
			String line = readLine();
			if (line == null)
				return;
			int choice;
			try {
				choice = Integer.parseInt(line.trim());
			} catch (NumberFormatException e) {
				continue;
			}
			if (choice == 0)
				return;
			if (choice < 1 || choice > items.size())
				continue;
			AbstractView item = items.get(choice - 1);
			item.display();
			item.onBack();
		}
	}
}
