/*
 * Stand-in for org.javabuilders.swing.SwingJavaBuilderConfig of Swing JavaBuilders (no registry serves it).
 * See org.javabuilders.Builder for the view format.
 */
package org.javabuilders.swing;

import org.javabuilders.BuilderConfig;

public class SwingJavaBuilderConfig extends BuilderConfig {
}
