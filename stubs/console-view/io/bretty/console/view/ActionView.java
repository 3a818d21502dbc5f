/*
 * Stand-in for io.bretty's console-view library (ActionView), which the registry does not serve.
 * Only the members that the client calls are here.
 */
package io.bretty.console.view;

/**
 * A menu item that runs an action and then goes back to its menu.
 */
public abstract class ActionView extends AbstractView {
	public ActionView(String runningTitle, String nameInParentMenu, ViewConfig viewConfig) {
		super(runningTitle, nameInParentMenu, viewConfig);
	}

	public abstract void executeCustomAction();

	@Override
	public void display() {
		if (runningTitle != null && !runningTitle.isEmpty())
			System.out.println(runningTitle);
		executeCustomAction();
	}

	protected void actionSuccessful() {
		System.out.println(viewConfig.getActionSuccessfulMessage());
	}

	protected <T> T prompt(String message, Class<T> type) {
		return prompt(message, type, null);
	}

	/**
	 * Asks until the typed line converts to the type and, with a validator, is accepted by it.
	 */
	protected <T> T prompt(String message, Class<T> type, Validator<T> validator) {
		while (true) {
			System.out.print(message);
			System.out.flush();
			String line = readLine();
			if (line == null)
				throw new IllegalStateException("end of input");
			T value;
			try {
				value = convert(line.trim(), type);
			} catch (NumberFormatException e) {
				System.out.println("Invalid input");
				continue;
			}
			if (validator == null || validator.isValid(value))
				return value;
			System.out.println("Invalid input");
		}
	}

	private static <T> T convert(String text, Class<T> type) {
		if (type == Integer.class)
			return type.cast(Integer.valueOf(text));
		if (type == Double.class)
			return type.cast(Double.valueOf(text));
		return type.cast(text);
	}
}
