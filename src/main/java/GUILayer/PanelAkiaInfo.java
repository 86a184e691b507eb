/*
 * Shows this program's version and, once run is called, four tables from Registry that are rebuilt
 * on each call. The static isThereNewUpdate is separate from the panel: it fetches one line over
 * HTTP and compares it with akiaVersion through compareVersions. Any failure on the way, whether a
 * missing setting, a network error, a non-200 status or unparsable text, ends in false rather than
 * an exception.
 */
package GUILayer;

import BusinessLayer.InitializationFile;
import BusinessLayer.Registry;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 * Package information: this program's version and the Registry tables of registered AKiS cards,
 * card reader drivers, service providers and the installed AKiS package. Off Windows the
 * registry cannot be read, so each table holds one empty row. run() fills the tables.
 */
public class PanelAkiaInfo extends JPanel {

        /**
         * This program's version, compared with the newest released version by isThereNewUpdate.
         */
        public static final String akiaVersion = "1.0";

        /**
         * Milliseconds to wait for the update address, both to connect and to read.
         */
        private static final int UPDATE_TIMEOUT = 3000;

        /**
         * The constructor fills in only the version; the tables stay empty until run is called.
         */
        public PanelAkiaInfo() {
                initComponents();
                Label_version.setText(CommonGUIParameters.languages.getString("Version"));
                Text_version.setText(akiaVersion);
        }

        /**
         * Reads the four Registry tables and puts them under the version, one below the other.
         */
        public void run() {
                if (CommonGUIParameters.logLevel > 1) {
                        CommonGUIParameters.logger.log(Level.INFO, "Enter");
                }
                // Clearing first makes repeated calls to run replace the tables instead of
                // appending a second set.
                Panel_tables.removeAll();
                addTable(Registry.getSmartCardList());
                addTable(Registry.getDriversList());
                addTable(Registry.getProvidersList());
                addTable(Registry.getAkisPackageVersion());
                // The children of a panel that may already be showing have changed, so it must be
                // laid out and painted again.
                Panel_tables.revalidate();
                Panel_tables.repaint();
                if (CommonGUIParameters.logLevel > 1) {
                        CommonGUIParameters.logger.log(Level.INFO, "DONE");
                }
        }

        /**
         * The table is not inside its own JScrollPane, so its header is not shown automatically;
         * it is placed above the table by hand. The 6-pixel bottom border separates one table from
         * the next.
         */
        private void addTable(JTable table) {
                JPanel panel = new JPanel(new BorderLayout());
                panel.setBackground(new Color(192, 199, 212));
                panel.setBorder(BorderFactory.createEmptyBorder(0, 0, 6, 0));
                panel.add(table.getTableHeader(), BorderLayout.NORTH);
                panel.add(table, BorderLayout.CENTER);
                Panel_tables.add(panel);
        }

        /**
         * Asked by Main at start when SHOW_UPDATE is YES. Reads the newest released version from
         * the address in the UPDATE_URL setting and returns true only when it is newer than
         * akiaVersion. No setting, no answer or a bad answer gives false.
         */
        public static boolean isThereNewUpdate() {
                if (CommonGUIParameters.logLevel > 1) {
                        CommonGUIParameters.logger.log(Level.INFO, "Enter");
                }
                String updateUrl = InitializationFile.configFile.getProperty("UPDATE_URL");
                // A value that is empty or only whitespace is treated the same as no setting.
                if (updateUrl == null || updateUrl.trim().length() == 0) {
                        CommonGUIParameters.logger.log(Level.WARNING, "UPDATE_URL is not set, no update check");
                        return false;
                }

                String newest = null;
                HttpURLConnection connection = null;
                try {
                        // A malformed address throws, and so does the cast when the scheme is not
                        // HTTP; both are caught below and give false.
                        connection = (HttpURLConnection) new URL(updateUrl.trim()).openConnection();
                        // Both limits are 3000 ms, so a dead server delays the caller by seconds
                        // rather than indefinitely.
                        connection.setConnectTimeout(UPDATE_TIMEOUT);
                        connection.setReadTimeout(UPDATE_TIMEOUT);
                        connection.setRequestMethod("GET");
                        // Any status other than 200 counts as no update; the second
                        // getResponseCode call in the log message returns the status already
                        // received.
                        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                CommonGUIParameters.logger.log(Level.WARNING, "Update check: HTTP " + connection.getResponseCode() + " from " + updateUrl);
                                return false;
                        }
                        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
                        // Only the first line of the body is used. An empty body gives null here,
                        // which then fails at the trim below and is reported as a bad answer.
                        newest = in.readLine();
                        in.close();
                } catch (Exception ex) {
                        CommonGUIParameters.logger.log(Level.WARNING, "Update check failed: " + ex.toString());
                        return false;
                } finally {
                        // This finally block also runs on the early returns inside the try, so an
                        // opened connection is disconnected on every path.
                        if (connection != null) {
                                connection.disconnect();
                        }
                }

                // The answer must be a version like "1.2" or "1.10.3".
                boolean isNewer;
                try {
                        // For example, newest "1.1" against "1.0" compares as 1, so isNewer is
                        // true; an equal or older version gives false. Text such as "v1.2" makes
                        // parseLong throw.
                        isNewer = compareVersions(newest.trim(), akiaVersion) > 0;
                } catch (Exception ex) {
                        CommonGUIParameters.logger.log(Level.WARNING, "Update check: bad answer " + newest);
                        return false;
                }
                // newest is non-null here, because a null value would already have failed at the
                // trim above.
                CommonGUIParameters.logger.log(Level.INFO, "Update check: newest " + newest.trim() + ", this " + akiaVersion + ", newer: " + isNewer);
                return isNewer;
        }

        /**
         * Compares dotted versions part by part as numbers; a missing part counts as 0, so "1.0"
         * equals "1.0.0" and "1.10" is newer than "1.9".
         */
        private static int compareVersions(String v1, String v2) {
                // The dot is escaped because split takes a regular expression. Trailing empty
                // parts are dropped, so "1.2." reads as "1.2", while an empty part in the middle,
                // as in "1..2", makes parseLong throw.
                String[] p1 = v1.split("\\.");
                String[] p2 = v2.split("\\.");
                // Tracing "1.10" against "1.9": part 0 is 1 and 1, part 1 is 10 and 9, so the
                // result is 1. Tracing "1.0" against "1.0.0": the third part is missing on the
                // left, read as 0, and the result is 0.
                for (int i = 0; i < Math.max(p1.length, p2.length); i++) {
                        long n1 = i < p1.length ? Long.parseLong(p1[i]) : 0;
                        long n2 = i < p2.length ? Long.parseLong(p2[i]) : 0;
                        if (n1 != n2) {
                                // Only -1, 0 or 1 is returned, never the difference itself.
                                return n1 > n2 ? 1 : -1;
                        }
                }
                return 0;
        }

        private void initComponents() {
                jScrollPane1 = new JScrollPane();
                jPanel1 = new JPanel();
                Label_version = new JLabel();
                Text_version = new JLabel();
                Panel_tables = new JPanel();

                setBackground(new Color(192, 199, 212));
                // Because the panel is not opaque, the background colour set just above is not
                // painted.
                setOpaque(false);
                setPreferredSize(new Dimension(283, 338));

                jScrollPane1.setBackground(new Color(192, 199, 212));
                jScrollPane1.setBorder(BorderFactory.createEtchedBorder());

                jPanel1.setBackground(new Color(192, 199, 212));

                Label_version.setText("Sürüm:");
                Text_version.setFont(new Font("Tahoma", 1, 12));
                Text_version.setForeground(new Color(37, 68, 159));
                // This placeholder is replaced with akiaVersion in the constructor.
                Text_version.setText(" - ");

                Panel_tables.setBackground(new Color(192, 199, 212));
                // A Y_AXIS BoxLayout stacks the tables top to bottom in the order that run adds
                // them.
                Panel_tables.setLayout(new BoxLayout(Panel_tables, BoxLayout.Y_AXIS));

                GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
                jPanel1.setLayout(jPanel1Layout);
                jPanel1Layout.setHorizontalGroup(
                        jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.LEADING)
                                        .addGroup(jPanel1Layout.createSequentialGroup()
                                                .addComponent(Label_version)
                                                .addGap(6, 6, 6)
                                                .addComponent(Text_version))
                                        .addComponent(Panel_tables, GroupLayout.DEFAULT_SIZE, 230, Short.MAX_VALUE))
                                .addContainerGap())
                );
                // Panel_tables is held at its preferred height and the trailing gap absorbs any
                // extra space, so jPanel1 grows with the tables and the scroll pane scrolls once
                // they exceed the visible area.
                jPanel1Layout.setVerticalGroup(
                        jPanel1Layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(jPanel1Layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(jPanel1Layout.createParallelGroup(Alignment.BASELINE)
                                        .addComponent(Label_version)
                                        .addComponent(Text_version))
                                .addGap(10, 10, 10)
                                .addComponent(Panel_tables, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );

                jScrollPane1.setViewportView(jPanel1);

                GroupLayout layout = new GroupLayout(this);
                this.setLayout(layout);
                layout.setHorizontalGroup(
                        layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
                                .addContainerGap())
                );
                layout.setVerticalGroup(
                        layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 316, Short.MAX_VALUE)
                                .addContainerGap())
                );
        }

        private JLabel Label_version;
        private JPanel Panel_tables;
        private JLabel Text_version;
        private JPanel jPanel1;
        private JScrollPane jScrollPane1;
}
