/*
 * Dialog that treats every BaseChild anywhere in its component tree as a sub-panel. After the form
 * is built, each child is created with this dialog as its owner. save validates all children
 * before saving any of them. The walk is depth-first and handles a component's descendants before
 * the component itself.
 */
package it.torriro.jdigitalsign.main2;

import it.torriro.jdigitalsign.gui2.GuiUtils;
import it.torriro.jdigitalsign.utils.LocalizedException;
import it.torriro.jdigitalsign.utils.service.ServiceFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseMultipanelDialog extends BaseDialog implements BaseOwner {
	private static final Logger logger = LoggerFactory.getLogger(BaseMultipanelDialog.class);

	/**
	 * Creates a new dialog owned by the given window
	 */
	public BaseMultipanelDialog(Window owner) {
		super(owner);
	}

	/**
	 * create(sf) also reaches this through dynamic dispatch, but the three-argument create does
	 * not set up the children.
	 */
	@Override
	protected void create(ServiceFactory sf, int persistProps) {
		super.create(sf, persistProps);

		doallChildren(this, new DoAllProcessor() {
			@Override
			public void process(BaseChild child) {
				child.create(sf, BaseMultipanelDialog.this);
			}
		});
	}

	/**
	 * Returns false and saves nothing when a child fails validation. A ValidateException is not
	 * reported here, while a LocalizedException is. The first exception stops the walk, so later
	 * children are not validated.
	 */
	protected boolean save() {
		try {
			doallChildrenEx(this, new DoAllProcessor() {
				@Override
				public void process(BaseChild child) throws ValidateException, LocalizedException {
					child.validateData();
				}
			});
		} catch (ValidateException e) {
			return false;
		} catch (LocalizedException e) {
			GuiUtils.reportException(e, null);
			return false;
		}

		doallChildren(this, new DoAllProcessor() {
			@Override
			public void process(BaseChild child) {
				child.save();
			}
		});

		return true;
	}

	protected static interface DoAllProcessor {
		void process(BaseChild child) throws ValidateException, LocalizedException;
	}
	
	/**
	 * Any exception from a child is logged and ends the walk, so the remaining children are not
	 * processed.
	 */
	protected static void doallChildren(Container parent, DoAllProcessor processor) {
		try {
			doallChildrenEx(parent, processor);
		} catch (Exception e) {
			logger.error("Error executing child", e);
		}
	}
	
	protected static void doallChildrenEx(Container parent, DoAllProcessor processor) throws ValidateException, LocalizedException {
		if (parent != null) {
			Component[] components = parent.getComponents();
			if (components != null) {
				for (Component component : components) {
					if (component instanceof Container) {
						doallChildrenEx((Container)component, processor);
					}
					if (component instanceof BaseChild) {
						processor.process((BaseChild)component);
					}
				}
			}
		}
	}
	
}
