/*
 * Stand-in for io.bretty's console-view library (Validator), which the registry does not serve.
 */
package io.bretty.console.view;

/**
 * Accepts or refuses a value typed at a prompt.
 */
public interface Validator<T> {
	boolean isValid(T input);
}
