package controllers;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Finds what the program shows and acts on it as a user would. */
class Ui {
	static void await(BooleanSupplier condition, String what) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		fail("waited 10 s for " + what);
	}

	static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root))) return type.cast(root);
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type, test);
				if (found != null) return found;
			}
		return null;
	}

	/** The showing option pane dialog whose title or message is the given text. */
	static JDialog dialog(String text) throws InterruptedException {
		JDialog[] result = new JDialog[1];
		await(() -> {
			for (Window window : Window.getWindows()) {
				if (!(window instanceof JDialog) || !window.isShowing()) continue;
				JDialog dialog = (JDialog) window;
				JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
				if (pane != null && (text.equals(dialog.getTitle()) || text.equals(pane.getMessage())))
					result[0] = dialog;
			}
			return result[0] != null;
		}, "a dialog: " + text);
		return result[0];
	}

	/** Answers the dialog with the given text by pressing its button. */
	static void answer(String text, String button) throws Exception {
		JDialog dialog = dialog(text);
		click(find(dialog, AbstractButton.class, b -> button.equals(b.getText())));
		await(() -> !dialog.isShowing(), "the dialog to close");
	}

	/** Clicks without waiting, since a click may open a modal dialog. */
	static void click(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	static void onEdt(Runnable action) throws Exception {
		SwingUtilities.invokeAndWait(action);
	}
}
