/*
 * A text field that paints a hint itself, so the hint never becomes part of the text. It repaints
 * whenever focus changes, because whether the hint shows depends on focus.
 */
package client;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * A text field that paints a grey hint while it is empty and unfocused. getText returns only what
 * was typed.
 */
public class HintTextField extends JTextField {
	private final String hint;

	public HintTextField(String hint) {
		this.hint = hint;
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent e) {
				repaint();
			}

			@Override
			public void focusLost(FocusEvent e) {
				repaint();
			}
		});
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (getText().isEmpty() && !hasFocus()) {
			Insets insets = getInsets();
			g.setColor(Color.GRAY);
			g.setFont(getFont());
			// Centers the text baseline vertically: a height of 30, ascent 12 and descent 3 give
			// (30+12−3)/2 = 19.
			g.drawString(hint, insets.left + 2, (getHeight() + g.getFontMetrics().getAscent() - g.getFontMetrics().getDescent()) / 2);
		}
	}
}
