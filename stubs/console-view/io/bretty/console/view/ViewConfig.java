/*
 * Stand-in for io.bretty's console-view library (ViewConfig), which the registry does not serve.
 */
package io.bretty.console.view;

/**
 * The texts a view prints.
 */
public class ViewConfig {
	private String actionSuccessfulMessage = "Done";

	public String getActionSuccessfulMessage() {
		return actionSuccessfulMessage;
	}

	public static class Builder {
		private final ViewConfig config = new ViewConfig();

		public Builder setActionSuccessfulMessage(String message) {
			config.actionSuccessfulMessage = message;
			return this;
		}

		public ViewConfig build() {
			return config;
		}
	}
}
