/*
 * A console menu item whose subclass supplies action(). Main.choiceMenu makes one per setting
 * value, so picking a value stores it and returns to the menu.
 */
package client;

import io.bretty.console.view.ActionView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

/**
 * A choice in a console sub-menu: running it calls action() and goes back past its menu, whose
 * onBack hook then refreshes that menu's label.
 */
public abstract class DynActionView extends ActionView {
	public DynActionView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInParentMenu, viewConfig);
	}

	public abstract void action();

	@Override
	public void executeCustomAction() {
		action();
		// A parent that is not a MenuView is not sent back.
		if (parentView instanceof MenuView)
			((MenuView) parentView).goBack();
	}
}
