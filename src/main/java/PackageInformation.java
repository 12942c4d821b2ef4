/*
 * Swing form for a package's name, version, hardware type, IBM version, Linux distribution and
 * description. constructComponents must create the widgets before layoutComponents places them in
 * panel and before any getter or setter runs. The name, version and description setters, along
 * with resetModified, record the baselines that isModified compares the widgets against. Getters
 * for name, version and the description line escape the text for single-quoted, one-line output,
 * while getDescription returns it raw.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;

public class PackageInformation extends MyInformation implements IDFSDFConstants
{
  protected JLabel nameLabel;
  protected JLabel hardwareTypeLabel;
  protected JLabel versionLabel;
  protected JLabel descriptionLabel;
  protected JLabel ibmVersionLabel;
  protected JLabel distributionLabel;
  
  protected JTextField nameText;
  protected JComboBox hardwareTypeCombo;
  protected JTextField versionText;
  protected JTextArea descriptionText;
  protected JScrollPane descriptionScrollPane;
  protected JLabel ibmVersionValueLabel;
  protected JLabel distributionValueLabel;

  protected String originalName;
  protected String originalVersion;
  protected String originalDescription;
  protected String originalHardwareType;
  protected String originalIbmVersion;
  protected String originalDistribution;

  protected Font textFont;
  protected Color textColor;
  protected Object[] hardwareTypes;
  protected String initialHardwareType;

  public PackageInformation(Object[] theHardwareTypes, String theInitialHardwareType)
  { super();
    hardwareTypes = theHardwareTypes;
    initialHardwareType = theInitialHardwareType;
  }

  protected void constructComponents()
  {
    nameLabel = new JLabel("Name");
    nameText = new JTextField();
    // The text field's font and color are copied to the combo and both value labels, so the
    // read-only values match the editable fields.
    textFont = nameText.getFont();
    textColor = nameText.getForeground();
    hardwareTypeLabel = new JLabel("Hardware Type");
    hardwareTypeCombo = new JComboBox(hardwareTypes);
    hardwareTypeCombo.setFont(textFont);
    hardwareTypeCombo.setForeground(textColor);
    hardwareTypeCombo.setSelectedItem(initialHardwareType);
    ibmVersionLabel = new JLabel("IBM Version");
    ibmVersionValueLabel = new JLabel("V3R2M0S0");
    ibmVersionValueLabel.setFont(textFont);
    ibmVersionValueLabel.setForeground(textColor);
    ibmVersionValueLabel.setBorder(new EtchedBorder(Color.white, Color.black));
    distributionLabel = new JLabel("Linux Distribution");
    distributionValueLabel = new JLabel("TurboLinux");
    distributionValueLabel.setFont(textFont);
    distributionValueLabel.setForeground(textColor);
    distributionValueLabel.setBorder(new EtchedBorder(Color.white, Color.black));
    versionLabel = new JLabel("Version");
    versionText = new JTextField();
    descriptionLabel = new JLabel("Description");
    descriptionText = new JTextArea();
    descriptionScrollPane = new JScrollPane(descriptionText);
  }

  protected void layoutComponents()
  {
    // Rows run top to bottom: name, version, hardware type, IBM version, distribution, description
    // label, then the description scroll pane.
    panel = new JPanel(new GridBagLayout());

    GBLHelper.add(panel, nameLabel, 0, 0, 1, 1, 0, 0);
    GBLHelper.add(panel, nameText, 1, 0, 1, 1, 1.0, 0);
    GBLHelper.add(panel, versionLabel, 0, 1, 1, 1, 0, 0);
    GBLHelper.add(panel, versionText, 1, 1, 1, 1, 1.0, 0);
    GBLHelper.add(panel, hardwareTypeLabel, 0, 2, 1, 1, 0, 0);
    GBLHelper.add(panel, hardwareTypeCombo, 1, 2, 1, 1, 1.0, 0);
    GBLHelper.add(panel, ibmVersionLabel, 0, 3, 1, 1, 0, 0);
    GBLHelper.add(panel, ibmVersionValueLabel, 1, 3, 1, 1, 1.0, 0);
    GBLHelper.add(panel, distributionLabel, 0, 4, 1, 1, 0, 0);
    GBLHelper.add(panel, distributionValueLabel, 1, 4, 1, 1, 1.0, 0);
    GBLHelper.add(panel, descriptionLabel, 0, 5, 1, 1, 0, 0);
    GBLHelper.add(panel, new JPanel(), 1, 5, 1, 1, 1.0, 0);
    GBLHelper.add(panel, descriptionScrollPane, 0, 6, 2, 1, 1.0, 1.0);
  }

  public void setName(String theName)
  {
    nameText.setText(theName);
    nameText.setCaretPosition(0);
    // The argument must not be null, because new String(null) throws. The copy becomes the
    // baseline for isModified; setVersion and setDescription work the same way.
    originalName = new String(theName);
  }
  public String getName()
  { String result = nameText.getText();
    if (result == null)
      result = "";
    // The escaped value is for output only, because isModified compares the raw field text
    // instead.
    result = MyUtilities.generateEscapedString(result);
    return result;
  }

  public void setVersion(String theVersion)
  {
    versionText.setText(theVersion);
    versionText.setCaretPosition(0);
    originalVersion = new String(theVersion);
  }
  public String getVersion()
  { String result = versionText.getText();
    if (result == null)
      result = "";
    result = MyUtilities.generateEscapedString(result);
    return result;
  }

  public void setDescription(String theDescription)
  {
    descriptionText.setText(theDescription);
    descriptionText.setCaretPosition(0);
    originalDescription = new String(theDescription);
  }
  public String getDescription()
  { String result = descriptionText.getText();
    if (result == null)
      result = "";
    return result;
  }
  /**
   * Unlike getDescription, this escapes line breaks so the text fits on one line. No null check is
   * needed, because the escaper turns null into an empty string.
   */
  public String getDescriptionLine()
  { String result = descriptionText.getText();
    result = MyUtilities.generateEscapedString(result);
    return result;
  }

  public String getHardwareType()
  { return (String)hardwareTypeCombo.getSelectedItem();
  }

  public void setHardwareType(String theHardwareType)
  { if (theHardwareType != null)
      hardwareTypeCombo.setSelectedItem(theHardwareType);
  }

  public String getIBMVersion()
  { return ibmVersionValueLabel.getText();
  }
  public void setIBMVersion(String theIbmVersion)
  { if (theIbmVersion == null)
      theIbmVersion = "";
    ibmVersionValueLabel.setText(theIbmVersion);
  }

  public String getDistribution()
  { return distributionValueLabel.getText();
  }
  public void setDistribution(String theDistribution)
  { if (theDistribution == null)
      theDistribution = "";
    distributionValueLabel.setText(theDistribution);
  }
  
  /**
   * resetModified must run first, because it is the only place the hardware type, IBM version and
   * distribution baselines are set, and a null baseline throws here.
   */
  public boolean isModified()
  { boolean result = true;
    if (originalName.equals(nameText.getText())
	&&
	originalVersion.equals(versionText.getText())
	&&
	originalHardwareType.equals(getHardwareType())
	&&
	originalIbmVersion.equals(getIBMVersion())
	&&
	originalDistribution.equals(getDistribution())
	&&
	originalDescription.equals(descriptionText.getText()))
      result = false;
    return result;
  }

  public void resetModified()
  {
    // Each current value becomes the new baseline, so isModified returns false until a field
    // changes. A null hardware selection throws here.
    originalName     = new String(nameText.getText());
    originalVersion  = new String(versionText.getText());
    originalHardwareType = new String(getHardwareType());
    originalIbmVersion   = new String(getIBMVersion());
    originalDistribution = new String(getDistribution());
    originalDescription  = new String(descriptionText.getText());
  }
}
