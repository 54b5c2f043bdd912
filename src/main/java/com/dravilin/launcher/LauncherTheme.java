/*
 * Sets up the launcher's Swing look on top of the Metal default theme. Constructing it writes
 * fonts, colors, a divider size, an error icon and a key map into the global UIManager defaults.
 * getPrimary3 hands Metal the light blue selection color. Because init writes to shared UIManager
 * entries, it affects components whose UI reads those keys after the theme is built. The static
 * getImageIcon and getImage helpers load images from the classpath folder /images and return null,
 * after logging, when loading throws.
 */
package com.dravilin.launcher;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

public class LauncherTheme extends DefaultMetalTheme {
  /**
   * Installing the defaults in the constructor means every new instance rewrites the same global
   * UIManager entries with identical values.
   */
  public LauncherTheme() {
    init();
  }

  /**
   * Both fonts take the face named by s_labelFont, but they are built once when the class loads,
   * so assigning s_labelFont later does not change them.
   */
  public static String s_labelFont = "Arial";
  public static Font labelFont = new Font(s_labelFont, Font.PLAIN, 12);
  public static Font smallLabelFont = new Font(s_labelFont, Font.PLAIN, 10);

  /**
   * hiColor is the light blue for selections and active titles, backColor the darker blue for menu
   * selections, midColor the mid blue for labels, titles, scrollbar thumbs and progress, and
   * toolColor the pale yellow for tooltips.
   */
  private final Color hiColor = new Color(153, 204, 255);
  private final Color backColor = new Color(74, 105, 153);
  private final Color panelColor = new Color(221, 221, 221);
  private final Color panelLightColor = new Color(240, 240, 240);
  private final Color midColor = new Color(117, 153, 208);
  private final Color toolColor = new Color(255, 255, 225);

  /**
   * Metal asks for ColorUIResource values; wrapping the color marks it as coming from the look and
   * feel, so a later look change can replace it.
   */
  private final ColorUIResource hiColorResource = new ColorUIResource(hiColor);
  private final ColorUIResource backColorResource = new ColorUIResource(backColor);

  /**
   * Gets the color of selection.
   */
  public ColorUIResource getPrimary3() {
    // Overrides Metal's primary3 color, which Metal uses for selection highlights, with hiColor.
    return hiColorResource;
  }

  /**
   *  Initialize the theme
   **/
  private void init() {

    // Fonts go under per-component keys so popups, check boxes, radio buttons, tabs, buttons and
    // menus all render in the 12 point label font.
    UIManager.put( "PopupMenu.font", labelFont );
    UIManager.put( "CheckBox.font", labelFont );
    UIManager.put( "CheckBoxMenuItem.font", labelFont );
    UIManager.put( "RadioButton.font", labelFont );
    UIManager.put( "RadioButtonMenuItem.font", labelFont );
    UIManager.put( "TabbedPane.font", labelFont );
    UIManager.put( "Button.font", labelFont );

    // Selection colors
    UIManager.put( "Table.selectionBackground", hiColor);
    UIManager.put( "Tree.selectionBackground", hiColor);
    UIManager.put( "List.selectionBackground", hiColor);
    // Set inside the selection block so lists keep a white body behind their hiColor selection.
    UIManager.put( "List.background", Color.white);
    UIManager.put( "TextField.selectionBackground", hiColor);
    UIManager.put( "TextArea.selectionBackground", hiColor);
    UIManager.put( "TextPane.selectionBackground", hiColor);
    UIManager.put( "EditorPane.selectionBackground", hiColor);
    UIManager.put( "PasswordField.selectionBackground", hiColor);
    UIManager.put( "ComboBox.selectionBackground", hiColor);
    UIManager.put( "FormattedTextField.selectionBackground", hiColor);
    UIManager.put( "Label.foreground", midColor);
    UIManager.put( "TitledBorder.titleColor", midColor);
    UIManager.put( "InternalFrame.activeTitleBackground", hiColor);

    UIManager.put( "ToolTip.background", toolColor);

    // Menu colors
    UIManager.put( "Menu.selectionBackground", backColor);
    // All four kinds of menu entry get white text on backColor when selected, keeping the dark
    // blue readable.
    UIManager.put( "Menu.selectionForeground", Color.white);
    UIManager.put( "MenuItem.selectionBackground", backColor);
    UIManager.put( "MenuItem.selectionForeground", Color.white);
    UIManager.put( "RadioButtonMenuItem.selectionBackground", backColor);
    UIManager.put( "RadioButtonMenuItem.selectionForeground", Color.white);
    UIManager.put( "CheckBoxMenuItem.selectionBackground", backColor);
    UIManager.put( "CheckBoxMenuItem.selectionForeground", Color.white);

    // Other colors
    UIManager.put( "ScrollBar.thumb", midColor);

    // Background colors
    UIManager.put( "Panel.background", panelColor);
    UIManager.put( "ScrollPane.background", panelColor);
    UIManager.put( "OptionPane.background", panelColor);
    UIManager.put( "RadioButton.background", panelColor);
    UIManager.put( "Label.background", panelColor);
    UIManager.put( "CheckBox.background", panelColor);
    UIManager.put( "TabbedPane.background", panelColor);
    UIManager.put( "TabbedPane.selected", panelColor);
    UIManager.put( "ToolBar.background", panelColor);
    UIManager.put( "Menu.background", panelColor);
    UIManager.put( "MenuItem.background", panelColor);
    UIManager.put( "MenuBar.background", panelColor);
    UIManager.put( "RadioButtonMenuItem.background", panelColor);
    UIManager.put( "CheckBoxMenuItem.background", panelColor);
    UIManager.put( "Spinner.background", panelColor);
    // Placed among the backgrounds but sets the filled part of progress bars to midColor.
    UIManager.put( "ProgressBar.foreground", midColor);
    UIManager.put( "SplitPane.background", panelColor );
    // Integer, not int, because UIManager.put takes an Object; 7 is the divider width in pixels.
    UIManager.put( "SplitPane.dividerSize", new Integer( 7 ) );

    // Button colors
    UIManager.put( "ToggleButton.select", panelLightColor);

    UIManager.put( "MenuItem.font", labelFont );
    UIManager.put( "Menu.font", labelFont );
    UIManager.put( "OptionPane.font", labelFont);

    // The icon comes from getImageIcon, so if the image fails to load this key receives null.
    UIManager.put( "OptionPane.errorIcon", getImageIcon("dialog_error_l.gif"));

    // Buttons are triggered by both SPACE and ENTER
    Object focusKeys[] = { "SPACE", "pressed", "released SPACE", "released",
                           "ENTER", "pressed", "released ENTER", "released" };
    // LazyInputMap reads the array as alternating keystroke and action pairs and builds the map
    // only when first needed; SPACE and ENTER both map to pressed on key down and released on key
    // up.
    UIManager.put( "Button.focusInputMap", new UIDefaults.LazyInputMap(focusKeys) );  }

  /**
   * Resolves the name against /images on the classpath; if building the icon throws, the error
   * goes to standard error and null is returned, so callers must handle null.
   */
  public static ImageIcon getImageIcon(String imageName) {
    ImageIcon icon = null;
    try {
      icon = new ImageIcon(LauncherTheme.class.getResource("/images/"+imageName));
    } catch (Exception ex) {
      System.err.println("Error loading image '" + imageName+"'");
      ex.printStackTrace();
    }
    return icon;
  }

  /**
   * Same lookup as getImageIcon but through the default Toolkit, which may return an Image that
   * finishes loading later; only exceptions thrown here are logged and turned into null.
   */
  public static Image getImage(String imageName) {
    Image image = null;
    try {
      image = Toolkit.getDefaultToolkit().getImage(LauncherTheme.class.getResource("/images/"+imageName));
    } catch (Exception ex) {
      System.err.println("Error loading image '" + imageName + "'");
      ex.printStackTrace();
    }
    return image;
  }

}
