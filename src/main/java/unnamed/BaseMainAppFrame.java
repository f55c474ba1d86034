/*
 * Base Swing main window through which the rest of the application shows errors, warnings,
 * information, yes/no questions, progress and tabs, each built from a FilterPage. Every display
 * method first checks whether it runs on the event dispatch thread. On that thread it builds and
 * activates the dialog or tab directly. From any other thread it posts an equivalent task through
 * EventQueue.invokeAndWait and blocks until the task returns; askYesNo and startProcessing then
 * return the fields lastAnswer and lastProcessResult. Tabs go through the UiEnvironment's tab
 * manager, while subclasses supply the fonts, sizes, icon and status bar that buildButton and the
 * dialogs use.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.lang.reflect.InvocationTargetException;
import java.util.logging.Level;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public abstract class BaseMainAppFrame extends BaseFrame implements
		KeyboardView {

	private pl.com.galnolix.keyboard.KeyboardHandler keyboard = null;
	private LayoutUtil layoutHelper = null;
	/**
	 * Most recent yes/no answer; askYesNo sets it to NO before asking and returns a value based on
	 * it afterwards.
	 */
	YesNoOption lastAnswer;
	/**
	 * Created together with the frame; every message passed to showError, showWarning or showInfo
	 * is forwarded to it as an event.
	 */
	private pl.com.galnolix.cashierevents.CashierEventListener cashierEventListener = 
		new CashierForwarder(this);

	/**
	 * Makes openTab use openTabDeferred instead of openTabDirect; it starts false.
	 */
	private boolean forceDeferred = false;

	private AppLogger logger = null;
	/**
	 * Set to null by each startProcessing call, which returns it after the off-thread call, so it
	 * stays null unless something sets it during that call.
	 */
	ProgressDialog lastProcessResult;
	public UiEnvironment uiEnvironment = null;
	private Settings settings = null;

	protected BaseMainAppFrame(AppLogger logger,
			pl.com.galnolix.keyboard.KeyboardHandler keyboard) {
		super();
		// getIcon() is abstract and is called here during construction, before subclass field
		// initialisers have run, so an override must not rely on its own instance fields; a null
		// icon leaves the default window image.
		if (getIcon() != null)
			super.setIconImage(getIcon().getImage());

		settings = Settings.getInstance();
		this.logger = logger;
		this.keyboard = keyboard;
		addWindowFocusListener(new WindowFocusHandler(this));
	}
	
	@Override
	public void showError(String title, String message, Exception e) {
		// Each error is reported in four places before any dialog appears: the frame logger at
		// WARNING, the shared change listener at ERROR, the cashier forwarder, and the status bar
		// if there is one.
		getDisplay().log(Level.WARNING, message);
		
		AppIdentityFactory.changeListener.log(LogTag.DEFAULT, LogLevel.ERROR,
				message);
		cashierEventListener.onEvent(message);
		StatusBar panel = getStatusBar();
		if (panel != null)
			panel.setStatus(StatusType.st_Error);
		if (EventQueue.isDispatchThread()) {
			FilterPage page;
			// Error pages carry the exception and an extra DETAILS button besides CANCEL, and
			// their layout follows isCompact().
			page = new MessagePage(title, message, e,
					MessageButtons.CANCEL,
					getButtonFont(), IconId.ERROR,
					IconSet.DIALOG_ICONS,
					IconSet.DIALOG_KEYS, this, getKeyboard(),
					isCompact(), MessageButtons.DETAILS);
			ChangeCallback dialog;

			// Built modal (third argument true) and without stack tracking.
			dialog = createTabDialog(page, false, true);

			dialog.setActive(true);
			dialog.reset();
		} else {
			try {
				// Off the event thread a task with the same arguments is posted, and invokeAndWait
				// blocks the caller until it returns.
				EventQueue.invokeAndWait(new ErrorDialogTask(this,
						title, message, e));
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void showWarning(String title, String message) {
		getDisplay().log(Level.WARNING, message);
		// Warnings are logged at ERROR level and set the error status, the same as showError; only
		// the page differs, with no exception and no DETAILS button.
		AppIdentityFactory.changeListener.log(LogTag.DEFAULT, LogLevel.ERROR,
				message);
		cashierEventListener.onEvent(message);
		StatusBar panel = getStatusBar();
		if (panel != null)
			panel.setStatus(StatusType.st_Error);
		if (EventQueue.isDispatchThread()) {
			FilterPage page = new MessagePage(title, message, null,
					MessageButtons.CANCEL,
					getButtonFont(), IconId.ERROR,
					IconSet.DIALOG_ICONS,
					IconSet.DIALOG_KEYS, this, getKeyboard(), isCompact());
			ChangeCallback dialog = createTabDialog(page,
					false, true);
			dialog.setActive(true);
			dialog.reset();
		} else {
			try {
				EventQueue.invokeAndWait(new CancelTask(this,
						title, message));
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public void showInfo(String title, String message) {
		// Unlike the error and warning paths, nothing goes to the frame logger or the status bar,
		// and the page is never compact.
		AppIdentityFactory.changeListener.log(LogTag.DEFAULT, LogLevel.INFO,
				message);
		cashierEventListener.onEvent(message);
		if (EventQueue.isDispatchThread()) {
			FilterPage page = new MessagePage(title, message, null,
					MessageButtons.CANCEL,getButtonFont(),
					IconId.INFO,
					IconSet.DIALOG_ICONS,
					IconSet.DIALOG_KEYS, this, getKeyboard(), false);
			ChangeCallback dialog = createTabDialog(page,
					false, true);
			dialog.setActive(true);
			dialog.reset();
		} else {
			try {
				EventQueue.invokeAndWait(new InfoTask(this,
						title, message));
			} catch (Exception ex) {
			}
		}
	}

	@Override
	public YesNoOption askYesNoDefault(String title, String message) {
		return askYesNo(title, message, null);
	}

	/**
	 * @return udzielona odpowiedz
	 */
	public YesNoOption askYesNo(String title, String message,
			pl.com.galnolix.keyboard.Shortcut keyboardSet) {

		// Preset to NO, so NO is returned unless a YES is recorded during this call.
		lastAnswer = YesNoOption.NO;

		pl.com.galnolix.keyboard.Shortcut set;
		// A null keyboardSet falls back to the standard dialog keys, and askYesNoDefault relies on
		// this.
		set = IconSet.DIALOG_KEYS;
		if (keyboardSet != null)
			set = keyboardSet;
		if (EventQueue.isDispatchThread()) {
			MessagePage page = new MessagePage(title, message, null,
					MessageButtons.YESNO,
					getButtonFont(),
					IconId.QUESTION, IconSet.DIALOG_ICONS,
					set, this,
					getKeyboard(), false);
			ChangeCallback dialog = createTabDialog(page, false, true);
			dialog.setActive(true);
			dialog.reset();
			// The answer is read from the page after activation and reset have returned.
			lastAnswer = page.getAnswer();
		} else {
			try {
				EventQueue.invokeAndWait(new YesNoTask(this, title,
						message, set));
			} catch (Exception ex) {
			}
		}
		// Both paths log the question together with its final answer at QUESTION level.
		AppIdentityFactory.changeListener.log(LogTag.DEFAULT, LogLevel.QUESTION,
				"Pytanie: " + message + ",\n" + "Odpowiedź: "
						+ lastAnswer.name());

		// Any value other than YES is reported as NO.
		if (lastAnswer == YesNoOption.YES)
			return YesNoOption.YES;
		return YesNoOption.NO;
	}

	@Override
	public void runInBackground(Action action,final 
			pl.com.galnolix.keyboard.Shortcut keyboardSet,final PostAction postAction) {
		// The action runs inside an ActionTask page with the busy icon, shown through showTabModal
		// with stack tracking on; the keyboard set and post action are handed to that task.
		showTabModal(new ActionTask(this, IconId.BUSY,action,
				keyboardSet,postAction), true);
	}

	@Override
	public IconButton buildView(Action action, IconPosition position) {
		return buildButtonFor(action, position, true);
	}

	@Override
	public IconButton buildViewAt(Action action, 
			IconPosition position, int size) {
		// Works like buildButtonFor but takes an explicit icon size; a null action produces a text
		// button with an empty label.
		ImageIcon icon = null, pressedIcon = null;

		if (action != null) {
			icon = action.getIcon(size, false);
			pressedIcon = action.getIcon(size, true);
		}
		return buildButton(icon, pressedIcon, position);
	}

	protected IconButton buildButtonFor(Action action,
			IconPosition position, boolean useDefaultSize) {
		// With the flag set the subclass's button size is used; otherwise a fixed 100 is passed to
		// Action.getIcon.
		int size = useDefaultSize ? getButtonSize() : 100;
		ImageIcon icon = null, pressedIcon = null;

		if (action != null) {
			icon = action.getIcon(size, false);
			pressedIcon = action.getIcon(size, true);
		}
		return buildButton(icon, pressedIcon, position);
	}

	public IconButton buildButton(ImageIcon icon, ImageIcon pressed,
			IconPosition position) {
		IconButton out;
		// Without an icon the button is text-only and its label is empty.
		if (icon == null) {
			out = new IconButton("", isTextVisible());
		} else
			out = new IconButton(icon, isTextVisible(), position);
		// Non-flat styles get a painted border, a wider right margin (1,1,1,5) and, further down,
		// an unfilled content area.
		if (!isFlat()) {
			out.setBorderPainted(true);
			out.setMargin(new Insets(1, 1, 1, 5));
		}

		if (pressed != null)
			out.setPressedIcon(pressed);
		if (!isFlat()) {
			out.setContentAreaFilled(false);
		}
		out.setFont(getLabelFont());
		// Buttons never take keyboard focus, so clicking one leaves focus where it was.
		out.setFocusable(false);
		out.setWide(isWideButton());
		// Each button shares the frame's logger.
		out.setLogger(logger);
		return out;

	}

	public abstract StatusBar getStatusBar();

	@Override
	public AppLogger getDisplay() {
		return logger;
	}

	@Override
	public pl.com.galnolix.keyboard.KeyboardHandler getKeyboard() {
		return keyboard;
	}

	protected abstract Font getButtonFont();

	
	
	protected abstract Font getLabelFont();

	protected abstract boolean isCompact();

	protected abstract int getButtonSize();

	protected abstract boolean isTextVisible();

	protected abstract boolean isFlat();

	/**
	 * Subclasses override this to make every built button wide.
	 */
	protected boolean isWideButton() {
		return false;
	}	
	
	@Override
	public Icon createKeyAction(pl.com.galnolix.keyboard.Shortcut keyboardSet, Action action,
			boolean useAccelerator, int set, IconPosition position) {
		return new KeyAction(keyboardSet,action, useAccelerator, set, position);
	}


	
	@Override
	public IconButton buildViewFor(DefaultShortcuts shortcuts, Icon icon) {
		
		// Icon and position come from the primary action, while the key, toggle flag and text come
		// from icon.getAction().
		IconButton out = buildButtonFor(icon.getPrimaryAction(), 
							icon.getPosition(), icon.isWide());

		out.setShortcut(icon.getAction().getKey(), shortcuts, 
								icon.getAction().isToggle());
		
		out.setText(icon.getAction().getText());

		out.setTooltip(icon.getTooltip());
		ActionListener listener;
		listener = icon.getListener();
		// A null listener leaves the button without a click handler.
		if (listener != null)
			out.addActionListener(listener);
		return out;
	}

	protected abstract ImageIcon getIcon();

	
	@Override
	public boolean isMainFrame() {
		return true;
	}	

	@Override
	public void setMode(FilterPage page, boolean trackStack) {
		// The dialog is created before the thread check; when called from another thread, only
		// activation and reset move to the event thread.
		ChangeCallback tabDialog = createTabDialog(page, trackStack,
				true);
		if (EventQueue.isDispatchThread()) {
			tabDialog.setActive(true);
			tabDialog.reset();
		} else
			try {
				EventQueue.invokeAndWait(new TaskRunner(this,
						tabDialog));
			} catch (Exception ex) {
			}
	}

	public void showTabModal(FilterPage page, boolean trackStack) {
		// Differs from setMode only in building the dialog with TabDialog.createNonModal.
		ChangeCallback tabDialog = createTabDialogNonModal(page,trackStack,true);
		if (EventQueue.isDispatchThread()) {
			tabDialog.setActive(true);
			tabDialog.reset();
		} else
			try {
				EventQueue.invokeAndWait(new TaskRunner(this, tabDialog));
			} catch (Exception ex) {
			}
	}
	
	
	
	/**
	 * Protected hook that adapts a dialog to ChangeCallback, so subclasses can change how their
	 * dialogs are driven.
	 */
	protected ChangeCallback wrapDialog(JDialog dialog) {
		return new TabDialogWrapper(dialog);
	}

	protected ChangeCallback createTabDialog(FilterPage page, boolean b,
			boolean modal) {
		TabDialog form = TabDialog.create(this, this, page);
		form.setModal(modal);
		return wrapDialog(form);
	}

	protected ChangeCallback createTabDialogNonModal(FilterPage page,
			boolean b, boolean modal) {
		TabDialog form = TabDialog.createNonModal(this, this, page);
		form.setModal(modal);
		return wrapDialog(form);
	}

	protected void setTabbedContent(JTabbedPane pane, Color color) {
		// uiEnvironment must be non-null here. The pane fills the centre of a new panel with the
		// given background, and the environment's header, if any, sits above it; validate and
		// repaint follow because the content pane was replaced.
		JPanel content = new JPanel();
		content.setBackground(color);
		setContentPane(content);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(pane, BorderLayout.CENTER);
		if (uiEnvironment.getHeader() != null)
			getContentPane().add(uiEnvironment.getHeader(), BorderLayout.NORTH);
		validate();
		repaint();
	}

	void removeTabbedContent(JTabbedPane pane) {
		// Restores the environment's own content panel; with no environment, the pane is only
		// removed from the current content.
		getContentPane().remove(pane);
		if (uiEnvironment != null)
			setContentPane(uiEnvironment.getContentPanel());
		validate();
		repaint();
	}

	public int openTab(FilterPage page, boolean b) {
		// Both paths return the index of the last tab, which is taken to be the new one, or -1 on
		// failure.
		if (forceDeferred)
			return openTabDeferred(page, b);
		else
			return openTabDirect(page, b);
	}

	/**
	 * Returns -1 when no UiEnvironment is set, logging the problem without a dialog; a
	 * FilterException from building the tab is logged and also shown through showError.
	 */
	private int openTabDirect(FilterPage page, boolean b) {
		try {
			if (uiEnvironment == null) {
				getDisplay().log(Level.SEVERE,
						"Brak środowiska Ui podczas próby pokazania zakładki");
				return -1;
			}
			ChangeCallback tab = uiEnvironment.getTabManager()
					.create(page);
			// The tab is created on the calling thread; only its activation and the selection are
			// posted to the event thread.
			if (EventQueue.isDispatchThread()) {
				tab.setActive(true);
				if (b)
					selectTab(getTabCount() - 1);
			} else {
				try {
					EventQueue.invokeAndWait(new OpenTabTask(this,
							tab));
					if (b)
						EventQueue.invokeAndWait(new SelectLastTab(this));
				} catch (Exception ex) {
				}
			}
			// Index of the last tab: for example, after a third tab opens getTabCount() is 3 and 2
			// is returned, while with no tab manager the count is 0 and -1 results.
			return getTabCount() - 1;
		} catch (FilterException e) {
			getDisplay()
					.log(Level.SEVERE, "Błąd podczas konstruowania zakładki", e);
			showError(
					AppMessages.getInstance().getString(
							"ABaseMainAppFrame.Blad"),
					AppMessages
							.getInstance()
							.getString(
									"ABaseMainAppFrame.Blad_podczas_konstruowania_okna"),
					e);
			return -1;
		}
	}

	/**
	 * Unlike openTabDirect, the page itself is built on the event thread through ReloadTask2, and
	 * any exception, not only a FilterException, ends in the error dialog and -1.
	 */
	private int openTabDeferred(FilterPage page, boolean b) {
		try {

			if (uiEnvironment == null) {
				getDisplay().log(Level.SEVERE,
						"Brak środowiska Ui podczas próby pokazania zakładki");
				return -1;
			}

			if (java.awt.EventQueue.isDispatchThread()) {
				uiEnvironment.getTabManager().create(page)
						.setActive(true);
				if (b)
					selectTab(getTabCount() - 1);
			} else {
				ReloadTask2 task = new ReloadTask2(this, page);
				EventQueue.invokeAndWait(task);
				// a failure raised on the event thread is rethrown here
				if (task.failure != null)
					throw task.failure;
				if (b)
					EventQueue.invokeAndWait(new SelectLastTab(this));
			}
			return getTabCount() - 1;

		} catch (Exception e) {
			getDisplay()
					.log(Level.SEVERE, "Błąd podczas konstruowania zakładki", e);
			showError(
					AppMessages.getInstance().getString(
							"ABaseMainAppFrame.Blad"),
					AppMessages
							.getInstance()
							.getString(
									"ABaseMainAppFrame.Blad_podczas_konstruowania_okna"),
					e);
			return -1;
		}

	}

	/**
	 * Packs the flags into ProcessOptions and leaves the message null, so startProcessing uses the
	 * default processing text.
	 */
	public ProgressDialog beginProcessing(String title, int steps,
			boolean cancelable, boolean showCount, boolean closeOnDone,
			boolean showImmediately) {
		ProcessOptions options = new ProcessOptions();
		options.title = title;
		options.steps = steps;
		options.cancelable = cancelable;
		options.showCount = showCount;
		options.closeOnDone = closeOnDone;
		options.showImmediately = showImmediately;
		return startProcessing(options);
	}

	public ProgressDialog startProcessing(ProcessOptions options) {
		String title = options.title;
		int minTask = options.steps;		
		boolean canBeCancelledByUser = options.cancelable;
		boolean showTaskCount = options.showCount;
		// The closeOnDone option feeds the task's showTimes argument.
		boolean showTimes = options.closeOnDone;
		String message;
		if (options.message==null)
			message = AppMessages.getInstance().getString(
								"ABaseMainAppFrame.Przetwarzanie");
		else
			message = options.message;
		boolean showImmediately = options.showImmediately;
		
		
		// Cleared so that a dialog from an earlier call is never returned; off the event thread
		// the result is whatever value is left here after invokeAndWait.
		lastProcessResult = null;
		if (java.awt.EventQueue.isDispatchThread()) {
			ProgressTask task;
			task = new ProgressTask(this, title, 
					canBeCancelledByUser, showTaskCount, showTimes,
					message,
					AppMessages.getInstance().getString(
							"ABaseMainAppFrame.Ilosc"));
			// On the event thread the dialog is built directly, with steps as its task count.
			return new ProgressDialog(task, minTask,
					showImmediately, 0);
		} else {

			try {

				EventQueue.invokeAndWait(new StartProcessingTask(this, title,
						canBeCancelledByUser, showTaskCount, showTimes,
						message, minTask,
						showImmediately));
			} catch (InterruptedException e) {
				// Interruption or a failure inside the task is only printed, and the method still
				// returns lastProcessResult, which is null unless it was set.
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}

			return lastProcessResult;
		}
	}

	public void refreshFrame() {
		// Applies the environment's menu bar and title, and its content panel only when that is
		// non-null. It then attaches the tab manager to this frame and shows the first tab if
		// there is any; nothing happens without an environment.
		if (uiEnvironment != null) {
			setJMenuBar(uiEnvironment.getMenuBar());
			setTitle(uiEnvironment.getTitle());
			if (uiEnvironment.getContentPanel() != null)
				setContentPane(uiEnvironment.getContentPanel());
			uiEnvironment.getTabManager().attach(this);
			if (uiEnvironment.getTabManager().hasContent()) {
				uiEnvironment.getTabManager().showFirst();
			}
		}
	}

	public void selectTab(int tabNo) {
		if (uiEnvironment != null)
			uiEnvironment.getTabManager().select(tabNo);
	}

	public int getTabCount() {
		// Returns 0 without an environment or tab manager, so callers that compute getTabCount() -
		// 1 get -1.
		if (uiEnvironment != null && uiEnvironment.getTabManager() != null)
			return uiEnvironment.getTabManager().count();
		else
			return 0;
	}
}
