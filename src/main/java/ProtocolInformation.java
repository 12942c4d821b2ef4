/*
 * Protocol choice panel in which a combo box of NFS and FTP shows the matching one of two message
 * panels. Every combo action marks the panel as modified, and nothing clears that flag.
 */
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ProtocolInformation extends MyInformation implements ActionListener
{
  private JLabel testLabel;

  private JPanel nfsPanel;
  private JPanel ftpPanel;

  private boolean modified = false;

  public ProtocolInformation()
  { super();

    // Construct the protocol combo box that lives at north
    JPanel protocolPanel = new JPanel(new GridLayout(2, 1));
    protocolPanel.add(new JLabel("Select a Protocol"));
    String[] protocols = {"NFS", "FTP"};
    JComboBox protocolCombo = new JComboBox(protocols);
    protocolCombo.setSelectedIndex(0);
    protocolCombo.addActionListener(this);
    protocolPanel.add(protocolCombo);
    // Relies on super() having created panel, so that its BorderLayout regions can be used.
    panel.add(protocolPanel, BorderLayout.NORTH);

    // Construct the two protocol panels - NFS, FTP
    JPanel centerPanel = new JPanel();
    nfsPanel = new JPanel();
    nfsPanel.add(new JLabel("No further information is required."));
    centerPanel.add(nfsPanel);

    ftpPanel = new JPanel();
    ftpPanel.add(new JLabel("Not implemented."));
    centerPanel.add(ftpPanel);

    panel.add(centerPanel, BorderLayout.CENTER);

    // Make the ftp panel not visible
    ftpPanel.setVisible(false);
  }

  public void actionPerformed(ActionEvent e)
  { JComboBox jcb = (JComboBox)e.getSource();
    if (jcb.getSelectedIndex() == 0)
      {
        ftpPanel.setVisible(false);
        nfsPanel.setVisible(true);
      }
    else
      {
        nfsPanel.setVisible(false);
        ftpPanel.setVisible(true);
      }

    // Set on every combo action, whichever protocol is chosen.
    modified = true;
  }

  public boolean isModified()
  { return modified;
  }
}
