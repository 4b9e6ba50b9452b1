/*
 * Stand-in for org.javabuilders.Builder of Swing JavaBuilders (no registry serves it): builds the Swing tree of
 * a caller from a YAML view (read with snakeyaml) beside the caller's class, lays it out (MigLayout, BorderLayout,
 * FlowLayout, BoxLayout), injects named objects into same-named fields, binds events to the caller's methods and
 * takes texts from the resource bundles. Its own, simple view format:
 *
 * FILE: <CallerSimpleName>.yaml in the caller's package (e.g. it/torriro/jdigitalsign/main2/MainForm.yaml); when
 * missing, the view of the nearest superclass is used. The document is one NODE describing the caller itself.
 *
 * NODE: a map with one key, the type, whose value is a map of properties (or nothing):
 *     JButton: {name: okButton, text: button.ok, onAction: ok, constraints: "tag ok"}
 *   Type: a simple name is looked up in javax.swing, then in the packages of the caller's class and its superclasses,
 *   then in the `imports` of the root, then java.awt; otherwise give the full class name. The root's type is only
 *   informative (JFrame, JDialog, JPanel...): the root is the caller. `Action` makes a javax.swing.Action.
 *   A list entry "-" (string) is a separator in menus and toolbars (use a named JSeparator node to reach it by name).
 *
 * PROPERTIES, applied in the order written (so put contentType before text on a JEditorPane):
 *   name        the object's name: setName on components; put in the BuildResult; injected into the caller's field of
 *               the same name (any visibility, superclasses too) when the type fits. If that field already holds an
 *               instance of the node's type, THAT instance is used (nothing new is created; properties and children
 *               still apply), so objects made before build (panels with constructor arguments...) go in their place.
 *   children    list of NODEs added to this container (JFrame/JDialog: to the content pane). How they are added:
 *               JScrollPane: the (single) child is the viewport view; JSplitPane: 1st child left/top, 2nd right/bottom;
 *               JTabbedPane: each child is a tab, its title from the child's `tabTitle` (text, bundle key) and
 *               optional `tabToolTip`; JMenuBar/JMenu/JPopupMenu/JToolBar: added in order ("-" = separator);
 *               any other container: add(child, child's `constraints`).
 *   constraints the child's layout constraint: MigLayout component constraints ("span 2, growx, wrap"), or for
 *               BorderLayout north|south|east|west|center (default center).
 *   layout      border | flow | flow left | flow right | box x | box y | mig [layout constraints], or a map
 *               {mig: "<layout constraints>", columns: "[][grow]", rows: "[]"}. (JPanel defaults to FlowLayout.)
 *   menuBar     (root JFrame/JDialog) a JMenuBar NODE, with JMenu children holding JMenuItem/JCheckBoxMenuItem/
 *               JRadioButtonMenuItem/JSeparator nodes or "-".
 *   objects     (root) list of non-component NODEs built first, so that properties can refer to them by name:
 *               Action nodes, table models (e.g. `CertStoreTableModel: {name: certStoreTableModel}`), ButtonGroups...
 *               An Action takes text, toolTipText, icon (classpath path), accelerator ("control O"), enabled, onAction.
 *   items       JComboBox/JList entries: list of texts (bundle keys resolved).
 *   buttonGroup name of a ButtonGroup this button joins; it is created on first use (named, injected, in the result).
 *   border      empty | empty T L B R | etched | lowered | raised | line | titled <text or key>
 *   imports     (root) list of packages searched for simple type names, e.g. [it.torriro.jdigitalsign.gui2].
 *   validators  (root) list of maps checked by BuildResult.validate() on the enabled components:
 *               {name: txtPort, required: true, type: int|long|number|email, min: 1, max: 65535, regex: "[A-Z0-9]{5}",
 *                minLength: 1, maxLength: 5, message: some.bundle.key}. Empty fields fail only `required`. The messages
 *               of the failed ones (plain text, no MessageFormat) are shown in one error box; validate() returns false.
 *   any other   calls the one-argument setter: `editable: false` -> setEditable(false). Values: booleans, numbers,
 *               enum constant names (storeType: TYPE_TSL_IT), int constant names of the object's class or of
 *               SwingConstants/WindowConstants/ListSelectionModel/ScrollPaneConstants (defaultCloseOperation:
 *               DO_NOTHING_ON_CLOSE, orientation: VERTICAL, horizontalAlignment: RIGHT), sizes "400x300" (size,
 *               preferredSize, minimumSize), icons/images as classpath paths (icon: it/torriro/res/x.png; a missing
 *               one is ignored), key strokes, colors "#rrggbb", fonts "Dialog-BOLD-12", borders as above, names of
 *               `objects` (action: fileOpenAction, model: certStoreTableModel), null (tableHeader: null). A string
 *               value that is a key of the bundles is replaced by its text (not passed through MessageFormat);
 *               other strings stay literal.
 *               Examples: title, text, toolTipText, modal, resizable, rootVisible, showsRootHandles, contentType,
 *               lineWrap, columns, rows, dividerLocation, resizeWeight, visible, enabled, hideActionText, floatable.
 *   HANDLERS    the value is the name of a no-arg method of the caller (any visibility, superclasses too), run on
 *               the event thread; what it throws is logged. Bound only after the whole view is built and injected,
 *               so nothing runs during build:
 *               onAction          buttons, menu items, check/radio boxes, combo boxes, text fields, Actions
 *               onSelection       JTree (tree selection), JTable (row selection, not while adjusting), JList,
 *                                 JTabbedPane (tab change)
 *               onDoubleClick     any component (e.g. a table row)
 *               onFocusLost       any component
 *               onWindowOpened, onWindowClosing   the root window (with onWindowClosing also set
 *                                 defaultCloseOperation: DO_NOTHING_ON_CLOSE)
 *
 * YAML: quote texts that YAML would read as something else: "Yes", "No", "On", "Off", "true", "null", "-" or ones
 * holding ": " or starting with a special character ([ { & * ! | > ' " % @ `).
 *
 * After building, a root window gets its `size` if given, else it is packed.
 *
 * Example (a dialog):
 *   JDialog:
 *     name: deviceDialog
 *     title: deviceDlg.title
 *     modal: true
 *     defaultCloseOperation: DO_NOTHING_ON_CLOSE
 *     onWindowClosing: cancel
 *     layout: {mig: "wrap 3", columns: "[right][grow,fill][]"}
 *     validators:
 *       - {name: name, required: true, message: deviceDlg.nameRequired}
 *     children:
 *       - JLabel: {text: deviceDlg.name}
 *       - JTextField: {name: name, columns: 20, constraints: "span 2"}
 *       - JButton: {text: button.ok, name: okButton, onAction: ok, constraints: "span, split 2, tag ok"}
 *       - JButton: {text: button.cancel, onAction: cancel, constraints: "tag cancel"}
 */
package org.javabuilders;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Image;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.RootPaneContainer;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;

import net.miginfocom.swing.MigLayout;

import org.yaml.snakeyaml.Yaml;

public final class Builder {

	private static final Logger logger = Logger.getLogger(Builder.class.getName());
	private static final Object NO = new Object();
	private static final List<String> RESERVED = Arrays.asList("name", "children", "constraints", "layout", "menuBar",
			"objects", "items", "buttonGroup", "imports", "validators", "tabTitle", "tabToolTip", "onAction",
			"onSelection", "onDoubleClick", "onFocusLost", "onWindowOpened", "onWindowClosing", "size");
	private static final Class<?>[] CONSTANT_HOLDERS = {SwingConstants.class, WindowConstants.class,
			ListSelectionModel.class, ScrollPaneConstants.class};

	private final Object caller;
	private final BuildResult result;
	private final String view;
	private final List<String> imports = new ArrayList<String>();
	private final List<Runnable> bindings = new ArrayList<Runnable>();

	private Builder(Object caller, BuildResult result, String view) {
		this.caller = caller;
		this.result = result;
		this.view = view;
	}

	/**
	 * Builds the view of the caller (see the header of this file) and returns its named objects
	 */
	public static BuildResult build(BuilderConfig config, Object caller, ResourceBundle... bundles) {
		List<ResourceBundle> all = new ArrayList<ResourceBundle>(config.getResourceBundles());
		Collections.addAll(all, bundles);
		URL url = null;
		for (Class<?> cls = caller.getClass(); url == null && cls != null; cls = cls.getSuperclass()) {
			url = cls.getResource(cls.getSimpleName() + ".yaml");
		}
		if (url == null) {
			throw new IllegalStateException("no YAML view for " + caller.getClass().getName());
		}
		Object document;
		try (InputStream in = url.openStream()) {
			document = new Yaml().load(in);
		} catch (IOException ex) {
			throw new IllegalStateException("can't read " + url, ex);
		}
		Builder builder = new Builder(caller, new BuildResult(caller, all), url.toString());
		builder.buildRoot(document);
		return builder.result;
	}

	@SuppressWarnings("unchecked")
	private void buildRoot(Object document) {
		if (!(document instanceof Map) || ((Map<String, Object>)document).size() != 1) {
			throw error("the view must be one node describing the caller");
		}
		Map<String, Object> props = properties(((Map<String, Object>)document).values().iterator().next());
		if (props.get("imports") != null) {
			imports.addAll((List<String>)props.get("imports"));
		}
		if (props.get("validators") != null) {
			result.validators.addAll((List<Map<String, Object>>)props.get("validators"));
		}
		if (props.get("objects") != null) {
			for (Object node : (List<Object>)props.get("objects")) {
				create(node);
			}
		}
		if (props.get("menuBar") != null) {
			Object menuBar = create(props.get("menuBar"));
			if (caller instanceof javax.swing.JFrame) {
				((javax.swing.JFrame)caller).setJMenuBar((JMenuBar)menuBar);
			} else {
				((javax.swing.JDialog)caller).setJMenuBar((JMenuBar)menuBar);
			}
		}
		configure(caller, props);
		for (Runnable binding : bindings) {
			binding.run();
		}
		if (caller instanceof Window) {
			if (props.get("size") != null) {
				((Window)caller).setSize((Dimension)convert(props.get("size"), Dimension.class, Window.class));
			} else {
				((Window)caller).pack();
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> properties(Object value) {
		return value == null ? Collections.<String, Object>emptyMap() : (Map<String, Object>)value;
	}

	/**
	 * Creates (or takes from the caller's field) the object of a node and configures it
	 */
	@SuppressWarnings("unchecked")
	private Object create(Object node) {
		if (!(node instanceof Map) || ((Map<String, Object>)node).size() != 1) {
			throw error("a node must be a map with one key, the type: " + node);
		}
		Map.Entry<String, Object> entry = ((Map<String, Object>)node).entrySet().iterator().next();
		Map<String, Object> props = properties(entry.getValue());
		String name = (String)props.get("name");
		Object obj;
		if ("Action".equals(entry.getKey())) {
			obj = new ViewAction();
		} else {
			Class<?> type = resolveType(entry.getKey());
			Field field = name == null ? null : findField(name);
			obj = field == null ? null : readField(field);
			if (!type.isInstance(obj)) {
				obj = instantiate(type);
			}
		}
		configure(obj, props);
		return obj;
	}

	@SuppressWarnings("unchecked")
	private void configure(Object obj, Map<String, Object> props) {
		String name = (String)props.get("name");
		if (name != null) {
			if (obj instanceof Component) {
				((Component)obj).setName(name);
			}
			result.put(name, obj);
			inject(name, obj);
		}
		if (obj instanceof Container && props.get("layout") != null) {
			Container target = obj instanceof RootPaneContainer ? ((RootPaneContainer)obj).getContentPane() : (Container)obj;
			target.setLayout(layout(props.get("layout"), target));
		}
		for (Map.Entry<String, Object> prop : props.entrySet()) {
			String key = prop.getKey();
			if (key.matches("on[A-Z].*")) {
				bind(obj, key, (String)prop.getValue());
			} else if ("items".equals(key)) {
				List<Object> items = new ArrayList<Object>();
				for (Object item : (List<Object>)prop.getValue()) {
					items.add(item instanceof String ? text((String)item) : item);
				}
				if (obj instanceof JComboBox) {
					((JComboBox<Object>)obj).setModel(new DefaultComboBoxModel<Object>(items.toArray()));
				} else {
					((JList<Object>)obj).setListData(items.toArray());
				}
			} else if ("buttonGroup".equals(key)) {
				String groupName = (String)prop.getValue();
				ButtonGroup group = (ButtonGroup)result.get(groupName);
				if (group == null) {
					group = new ButtonGroup();
					result.put(groupName, group);
					inject(groupName, group);
				}
				group.add((AbstractButton)obj);
			} else if (obj instanceof ViewAction) {
				((ViewAction)obj).set(key, prop.getValue());
			} else if (!RESERVED.contains(key)) {
				setProperty(obj, key, prop.getValue());
			}
		}
		if (props.get("size") != null && !(obj instanceof Window)) {
			setProperty(obj, "size", props.get("size"));
		}
		if (props.get("children") != null) {
			int index = 0;
			for (Object child : (List<Object>)props.get("children")) {
				addChild(obj, child, index++);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private void addChild(Object parent, Object childNode, int index) {
		if ("-".equals(childNode)) {
			if (parent instanceof JMenu) {
				((JMenu)parent).addSeparator();
			} else if (parent instanceof JPopupMenu) {
				((JPopupMenu)parent).addSeparator();
			} else if (parent instanceof JToolBar) {
				((JToolBar)parent).addSeparator();
			} else {
				throw error("\"-\" only in menus and toolbars");
			}
			return;
		}
		Object child = create(childNode);
		Map<String, Object> props = properties(((Map<String, Object>)childNode).values().iterator().next());
		if (!(child instanceof Component)) {
			throw error("child is not a component: " + childNode);
		}
		Component comp = (Component)child;
		Object constraints = props.get("constraints");
		if (parent instanceof JScrollPane) {
			((JScrollPane)parent).setViewportView(comp);
		} else if (parent instanceof JSplitPane) {
			JSplitPane split = (JSplitPane)parent;
			if (index == 0) {
				split.setLeftComponent(comp);
			} else {
				split.setRightComponent(comp);
			}
		} else if (parent instanceof JTabbedPane) {
			String title = props.get("tabTitle") == null ? null : text(props.get("tabTitle").toString());
			String tip = props.get("tabToolTip") == null ? null : text(props.get("tabToolTip").toString());
			((JTabbedPane)parent).addTab(title, null, comp, tip);
		} else if (parent instanceof JMenu) {
			((JMenu)parent).add(comp);
		} else {
			Container target = parent instanceof RootPaneContainer ? ((RootPaneContainer)parent).getContentPane()
					: (Container)parent;
			if (target.getLayout() instanceof BorderLayout) {
				String where = constraints == null ? "center" : constraints.toString().toLowerCase(Locale.ROOT);
				target.add(comp, Character.toUpperCase(where.charAt(0)) + where.substring(1));
			} else if (constraints != null) {
				target.add(comp, constraints);
			} else {
				target.add(comp);
			}
		}
	}

	@SuppressWarnings("unchecked")
	private java.awt.LayoutManager layout(Object spec, Container target) {
		if (spec instanceof Map) {
			Map<String, Object> mig = (Map<String, Object>)spec;
			return new MigLayout(string(mig.get("mig")), string(mig.get("columns")), string(mig.get("rows")));
		}
		String text = spec.toString().trim();
		String lower = text.toLowerCase(Locale.ROOT);
		if (lower.equals("border")) {
			return new BorderLayout();
		} else if (lower.startsWith("flow")) {
			int align = lower.endsWith("left") ? FlowLayout.LEFT : lower.endsWith("right") ? FlowLayout.RIGHT
					: FlowLayout.CENTER;
			return new FlowLayout(align);
		} else if (lower.equals("box x") || lower.equals("box y")) {
			return new BoxLayout(target, lower.endsWith("x") ? BoxLayout.X_AXIS : BoxLayout.Y_AXIS);
		} else if (lower.startsWith("mig")) {
			return new MigLayout(text.substring(3).trim());
		}
		throw error("unknown layout " + spec);
	}

	private static String string(Object value) {
		return value == null ? "" : value.toString();
	}

	/**
	 * Binds a handler after the whole view is built
	 */
	private void bind(final Object obj, final String event, String methodName) {
		final Method method = findMethod(methodName);
		final Runnable handler = new Runnable() {
			@Override
			public void run() {
				invoke(method);
			}
		};
		bindings.add(new Runnable() {
			@Override
			public void run() {
				listen(obj, event, handler);
			}
		});
	}

	private void listen(Object obj, String event, final Runnable handler) {
		if ("onAction".equals(event)) {
			if (obj instanceof ViewAction) {
				((ViewAction)obj).handler = handler;
			} else {
				java.awt.event.ActionListener listener = e -> handler.run();
				if (obj instanceof AbstractButton) {
					((AbstractButton)obj).addActionListener(listener);
				} else if (obj instanceof JComboBox) {
					((JComboBox<?>)obj).addActionListener(listener);
				} else if (obj instanceof JTextField) {
					((JTextField)obj).addActionListener(listener);
				} else {
					throw error("onAction on " + obj.getClass().getName());
				}
			}
		} else if ("onSelection".equals(event)) {
			if (obj instanceof JTree) {
				((JTree)obj).addTreeSelectionListener(e -> handler.run());
			} else if (obj instanceof JTable || obj instanceof JList) {
				ListSelectionModel model = obj instanceof JTable ? ((JTable)obj).getSelectionModel()
						: ((JList<?>)obj).getSelectionModel();
				model.addListSelectionListener(e -> {
					if (!e.getValueIsAdjusting()) {
						handler.run();
					}
				});
			} else if (obj instanceof JTabbedPane) {
				((JTabbedPane)obj).addChangeListener(e -> handler.run());
			} else {
				throw error("onSelection on " + obj.getClass().getName());
			}
		} else if ("onDoubleClick".equals(event)) {
			((Component)obj).addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					if (e.getClickCount() == 2) {
						handler.run();
					}
				}
			});
		} else if ("onFocusLost".equals(event)) {
			((Component)obj).addFocusListener(new FocusAdapter() {
				@Override
				public void focusLost(FocusEvent e) {
					handler.run();
				}
			});
		} else if ("onWindowOpened".equals(event) || "onWindowClosing".equals(event)) {
			final boolean opened = "onWindowOpened".equals(event);
			((Window)obj).addWindowListener(new WindowAdapter() {
				@Override
				public void windowOpened(WindowEvent e) {
					if (opened) {
						handler.run();
					}
				}

				@Override
				public void windowClosing(WindowEvent e) {
					if (!opened) {
						handler.run();
					}
				}
			});
		} else {
			throw error("unknown event " + event);
		}
	}

	private Method findMethod(String name) {
		for (Class<?> cls = caller.getClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				Method method = cls.getDeclaredMethod(name);
				method.setAccessible(true);
				return method;
			} catch (NoSuchMethodException ex) {
				// look in the superclass
			}
		}
		throw error("no method " + name + "() in " + caller.getClass().getName());
	}

	private void invoke(Method method) {
		try {
			method.invoke(caller);
		} catch (InvocationTargetException ex) {
			logger.log(Level.SEVERE, "handler " + method.getName() + " failed", ex.getCause());
		} catch (IllegalAccessException ex) {
			logger.log(Level.SEVERE, "handler " + method.getName() + " not accessible", ex);
		}
	}

	private Field findField(String name) {
		for (Class<?> cls = caller.getClass(); cls != null; cls = cls.getSuperclass()) {
			try {
				Field field = cls.getDeclaredField(name);
				if (Modifier.isStatic(field.getModifiers())) {
					return null;
				}
				field.setAccessible(true);
				return field;
			} catch (NoSuchFieldException ex) {
				// look in the superclass
			}
		}
		return null;
	}

	private Object readField(Field field) {
		try {
			return field.get(caller);
		} catch (IllegalAccessException ex) {
			throw error("can't read field " + field.getName());
		}
	}

	private void inject(String name, Object obj) {
		Field field = findField(name);
		if (field == null || obj == caller || Modifier.isFinal(field.getModifiers())) {
			return;
		}
		if (!field.getType().isInstance(obj)) {
			logger.warning(view + ": field " + name + " is a " + field.getType().getName() + ", not a "
					+ obj.getClass().getName());
			return;
		}
		try {
			field.set(caller, obj);
		} catch (IllegalAccessException ex) {
			throw error("can't set field " + name);
		}
	}

	private Class<?> resolveType(String name) {
		List<String> candidates = new ArrayList<String>();
		if (name.contains(".")) {
			candidates.add(name);
		} else {
			candidates.add("javax.swing." + name);
			for (Class<?> cls = caller.getClass(); cls != null; cls = cls.getSuperclass()) {
				candidates.add(cls.getPackage().getName() + "." + name);
			}
			for (String pkg : imports) {
				candidates.add(pkg + "." + name);
			}
			candidates.add("java.awt." + name);
		}
		ClassLoader loader = caller.getClass().getClassLoader();
		for (String candidate : candidates) {
			try {
				return Class.forName(candidate, false, loader);
			} catch (ClassNotFoundException ex) {
				// next candidate
			}
		}
		throw error("unknown type " + name);
	}

	private Object instantiate(Class<?> type) {
		try {
			Constructor<?> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			return ctor.newInstance();
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException(view + ": can't create " + type.getName()
					+ " (no no-arg constructor? then set the same-named field before build)", ex);
		}
	}

	private void setProperty(Object obj, String key, Object value) {
		String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
		List<Method> methods = new ArrayList<Method>();
		for (Method method : obj.getClass().getMethods()) {
			if (method.getName().equals(setter) && method.getParameterCount() == 1) {
				methods.add(method);
			}
		}
		// prefer the plain types, so that e.g. setText(String) wins over setters taking objects
		methods.sort((a, b) -> Integer.compare(rank(a.getParameterTypes()[0]), rank(b.getParameterTypes()[0])));
		// and a whole number goes to an int setter first (setDividerLocation(int) before (double))
		if (value instanceof Integer || value instanceof Long) {
			methods.sort((a, b) -> Boolean.compare(a.getParameterTypes()[0] != int.class, b.getParameterTypes()[0] != int.class));
		}
		for (Method method : methods) {
			Object arg = convert(value, method.getParameterTypes()[0], obj.getClass());
			if (arg != NO) {
				try {
					method.invoke(obj, arg);
				} catch (ReflectiveOperationException ex) {
					throw new IllegalStateException(view + ": " + key + " = " + value, ex);
				}
				return;
			}
		}
		throw error("can't set " + key + " = " + value + " on " + obj.getClass().getName());
	}

	private static int rank(Class<?> type) {
		if (type.isPrimitive() || type == String.class) {
			return 0;
		}
		return type == Object.class ? 2 : 1;
	}

	/**
	 * Converts a YAML value to a setter's parameter type, or returns NO
	 */
	private Object convert(Object value, Class<?> type, Class<?> owner) {
		if (value == null) {
			return type.isPrimitive() ? NO : null;
		}
		if (value instanceof String && result.containsKey(value) && type.isInstance(result.get(value))
				&& type != String.class) {
			return result.get(value);
		}
		if (type == boolean.class || type == Boolean.class) {
			return value instanceof Boolean ? value : NO;
		}
		if (type == int.class || type == Integer.class) {
			if (value instanceof Number) {
				return ((Number)value).intValue();
			}
			return value instanceof String ? intConstant((String)value, owner) : NO;
		}
		if (type == float.class || type == Float.class) {
			return value instanceof Number ? (Object)((Number)value).floatValue() : NO;
		}
		if (type == double.class || type == Double.class) {
			return value instanceof Number ? (Object)((Number)value).doubleValue() : NO;
		}
		if (!(value instanceof String)) {
			return NO;
		}
		String text = (String)value;
		if (type == String.class || type == Object.class) {
			return text(text);
		}
		if (type.isEnum()) {
			for (Object constant : type.getEnumConstants()) {
				if (((Enum<?>)constant).name().equals(text)) {
					return constant;
				}
			}
			return NO;
		}
		if (type == Dimension.class) {
			String[] parts = text.split("[x,]");
			return parts.length == 2 ? new Dimension(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim())) : NO;
		}
		if (type == Icon.class || type == Image.class) {
			URL url = caller.getClass().getClassLoader().getResource(text.startsWith("/") ? text.substring(1) : text);
			if (url == null) {
				logger.warning(view + ": no image " + text);
				return null;
			}
			ImageIcon icon = new ImageIcon(url);
			return type == Icon.class ? icon : icon.getImage();
		}
		if (type == KeyStroke.class) {
			return KeyStroke.getKeyStroke(text);
		}
		if (type == Color.class) {
			return Color.decode(text);
		}
		if (type == Font.class) {
			return Font.decode(text);
		}
		if (type == Border.class) {
			return border(text);
		}
		return NO;
	}

	private Object intConstant(String name, Class<?> owner) {
		List<Class<?>> holders = new ArrayList<Class<?>>();
		holders.add(owner);
		holders.addAll(Arrays.asList(CONSTANT_HOLDERS));
		for (Class<?> holder : holders) {
			try {
				Field field = holder.getField(name);
				if (field.getType() == int.class && Modifier.isStatic(field.getModifiers())) {
					return field.getInt(null);
				}
			} catch (ReflectiveOperationException ex) {
				// next holder
			}
		}
		return NO;
	}

	private Border border(String spec) {
		String[] parts = spec.trim().split("\\s+", 2);
		switch (parts[0].toLowerCase(Locale.ROOT)) {
		case "empty":
			if (parts.length == 1) {
				return BorderFactory.createEmptyBorder();
			}
			String[] n = parts[1].split("\\s+");
			return BorderFactory.createEmptyBorder(Integer.parseInt(n[0]), Integer.parseInt(n[1]),
					Integer.parseInt(n[2]), Integer.parseInt(n[3]));
		case "etched":
			return BorderFactory.createEtchedBorder();
		case "lowered":
			return BorderFactory.createLoweredBevelBorder();
		case "raised":
			return BorderFactory.createRaisedBevelBorder();
		case "line":
			return BorderFactory.createLineBorder(Color.GRAY);
		case "titled":
			return BorderFactory.createTitledBorder(parts.length > 1 ? text(parts[1]) : "");
		default:
			throw error("unknown border " + spec);
		}
	}

	/**
	 * The text of a bundle key, or the value itself
	 */
	private String text(String value) {
		return result.hasResource(value) ? result.getResource(value) : value;
	}

	private IllegalArgumentException error(String message) {
		return new IllegalArgumentException(view + ": " + message);
	}

	/**
	 * An Action of a view: runs its handler
	 */
	private final class ViewAction extends AbstractAction {
		private static final long serialVersionUID = 1L;
		private transient Runnable handler;

		void set(String key, Object value) {
			if ("text".equals(key)) {
				putValue(NAME, text(value.toString()));
			} else if ("toolTipText".equals(key)) {
				putValue(SHORT_DESCRIPTION, text(value.toString()));
			} else if ("icon".equals(key)) {
				putValue(SMALL_ICON, convert(value, Icon.class, Action.class));
			} else if ("largeIcon".equals(key)) {
				putValue(LARGE_ICON_KEY, convert(value, Icon.class, Action.class));
			} else if ("accelerator".equals(key)) {
				putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(value.toString()));
			} else if ("enabled".equals(key)) {
				setEnabled((Boolean)value);
			} else if (!"name".equals(key)) {
				throw error("unknown Action property " + key);
			}
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (handler != null) {
				handler.run();
			}
		}
	}
}
