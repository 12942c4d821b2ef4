/*
 * Package information panel for an image description file. It extends PackageInformation with a
 * peer boot support combo and lays out every field in a two-column grid of labels and values, with
 * the description spanning both columns at the bottom. Values are loaded from the file when one is
 * given. The current state is then snapshotted, so isModified also compares the peer boot
 * selection against that snapshot.
 */
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class IDFPackageInformation extends PackageInformation implements IDFSDFConstants {

    private static final Object[] VALID_HARDWARE_TYPES = {
            "N70", "2x00"
    };

    private static final Object[] VALID_PEER_BOOT_SUPPORT_TYPES = {
            "Current hardware type",
            "All hardware types"
    };

    protected JLabel peerBootSupportTypeLabel;
    protected JComboBox peerBootSupportTypeCombo;

    protected String initialPeerBootSupportType = "Current hardware type";

    protected String originalPeerBootSupportType;

    public IDFPackageInformation(ImageDescriptionFile idf, String hardwareType) {
        super(VALID_HARDWARE_TYPES, hardwareType);
        // The peer boot combo exists only after constructComponents, so the layout and the setters
        // below must come after it.
        constructComponents();
        layoutComponents();

        if (idf != null) {
            setName(idf.getName());
            setVersion(idf.getVersion());
            setDescription(idf.getDescription());
            setHardwareType(idf.getHardwareType());

            // A null value keeps the default selection, because setPeerBootSupportType ignores
            // null.
            setPeerBootSupportType(idf.getPeerBootSupportType());

            setIBMVersion(idf.getIBMVersion());
            setDistribution(idf.getDistribution());
        }

        // The snapshot is taken after loading, so loaded values do not count as edits.
        resetModified();
    }

    protected void constructComponents() {
        super.constructComponents();

        peerBootSupportTypeLabel =
                new JLabel("Peer Boot Support");

        peerBootSupportTypeCombo = new JComboBox(VALID_PEER_BOOT_SUPPORT_TYPES);
        peerBootSupportTypeCombo.setFont(textFont);
        peerBootSupportTypeCombo.setForeground(textColor);
        peerBootSupportTypeCombo.setSelectedItem(initialPeerBootSupportType);
    }

    protected void layoutComponents() {
        panel = new JPanel(new GridBagLayout());

        // Each of rows 0 to 6 has a label in column 0 with weightx 0 and a value in column 1 with
        // weightx 1, so only the value column widens. All cells use anchor EAST, fill BOTH and
        // 2-pixel insets.
        GBLHelper.add(panel, nameLabel, 0, 0, 1, 1, 0, 0);
        GBLHelper.add(panel, nameText, 1, 0, 1, 1, 1, 0);

        GBLHelper.add(panel, versionLabel, 0, 1, 1, 1, 0, 0);
        GBLHelper.add(panel, versionText, 1, 1, 1, 1, 1, 0);

        GBLHelper.add(panel, hardwareTypeLabel, 0, 2, 1, 1, 0, 0);
        GBLHelper.add(panel, hardwareTypeCombo, 1, 2, 1, 1, 1, 0);

        //Label and combo for Peer Boot Support
        GBLHelper.add(panel, peerBootSupportTypeLabel, 0, 3, 1, 1, 0, 0);
        GBLHelper.add(panel, peerBootSupportTypeCombo, 1, 3, 1, 1, 1, 0);

        GBLHelper.add(panel, ibmVersionLabel, 0, 4, 1, 1, 0, 0);
        GBLHelper.add(panel, ibmVersionValueLabel, 1, 4, 1, 1, 1, 0);

        GBLHelper.add(panel, distributionLabel, 0, 5, 1, 1, 0, 0);
        GBLHelper.add(panel, distributionValueLabel, 1, 5, 1, 1, 1, 0);

        GBLHelper.add(panel, descriptionLabel, 0, 6, 1, 1, 0, 0);
        // An empty panel fills the value cell beside the description label.
        GBLHelper.add(panel, new JPanel(), 1, 6, 1, 1, 1, 0);

        // The description spans both columns and is the only cell with weighty 1, so it takes all
        // extra height.
        GBLHelper.add(panel, descriptionScrollPane, 0, 7, 2, 1, 1, 1);
    }

    public String getPeerBootSupportType() {
        return (String) peerBootSupportTypeCombo.getSelectedItem();
    }

    public void setPeerBootSupportType(String peerBootSupportType) {
        // In a non-editable JComboBox, a string that is not among the choices leaves the current
        // selection unchanged.
        if (peerBootSupportType != null)
            peerBootSupportTypeCombo.setSelectedItem(peerBootSupportType);
    }

    public boolean isModified() {
        // resetModified must have run first, because originalPeerBootSupportType is null until
        // then.
        return (super.isModified() || !originalPeerBootSupportType.equals(getPeerBootSupportType()));
    }

    public void resetModified() {
        super.resetModified();
        // Records the current selection as the baseline for later isModified checks.
        originalPeerBootSupportType = new String(getPeerBootSupportType());
    }
}
