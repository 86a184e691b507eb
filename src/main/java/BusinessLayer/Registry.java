/*
 * Lists AKIS-related entries from the Windows registry by running the reg query command-line tool
 * and scraping its text output. Each public method queries a key under HKEY_LOCAL_MACHINE, reads
 * the process's standard output line by line, keeps lines that match vendor or card filters, and
 * wraps them in a one-column, read-only JTable. getAkisPackageVersion also stores the version text
 * it finds in the shared static field AKiSPackageVersion. Paths.setPaths calls that method and
 * then splits the field to choose the log directory, so the method must run before the field is
 * read.
 */
package BusinessLayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;

/**
 * Views registry values in Windows registry
 * 
 */
public class Registry {
    
    /*For saving AKiS package version if akis package is installed.
    * If akis package is not installed AKiSPackageVersion is empthy.
     */
    public static String AKiSPackageVersion = "";

    /**
     * Acquires list of saved Akis Cards from windows registry
     * @return returns registered smart card name list as JTable objects
     *  
     */
    public static JTable getSmartCardList() {

        Process p = null;

        BufferedReader stdInput = null;
        String line = null;
        Object[][] data = null;

        List<String> cardsList = new ArrayList<String>();
        String[] ColumnNames = {"Kayıtlı AKiS Kartlar"};

        // Builds a leading space plus a UNC-style machine name, so with ComputerName PC1 the
        // command becomes reg query \\PC1\HKEY_LOCAL_MACHINE\...; the space is needed because this
        // text is appended straight after reg query.
        String compName = " \\\\";
        compName += System.getenv("ComputerName");

        // The /s switch makes reg query walk all subkeys, so each registered card appears as its
        // own key header line followed by its value lines.
        String command = "reg query" + compName + "\\HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Cryptography\\Calais\\SmartCards /s";

        try {
            p = Runtime.getRuntime().exec(command);
            stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
        } catch (Exception ex) {
        }

        // If exec fails, stdInput stays null and the whole read-and-destroy block is skipped, so
        // p.destroy is only reached with a started process.
        if (stdInput != null) {
            do {

                try {
                    // When the stream ends, readLine returns null and line.contains throws; the
                    // catch below swallows that, and the do-while test on line then stops the
                    // loop.
                    line = stdInput.readLine();
                    if (line.contains("HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Cryptography\\Calais\\SmartCards")) {
                        // Only key headers under SmartCards whose name contains one of the four
                        // vendor spellings are kept; headers and values of other cards are passed
                        // over by the outer loop.
                        if (line.contains("AKIS") || line.contains("UKIS") || line.contains("AKiS")
                                || line.contains("UKiS")) {
                            /*Satırın başındaki kayıt anahtarı yolu atılarak
                             * yalnızca kart ismi listeye eklenir.
                             */
                            cardsList.add(line.substring(69));

                            // Collects the value lines under the matched key until the blank line
                            // that separates key blocks. If the stream ends first, equals on null
                            // throws, the catch absorbs it, and the null line ends the outer loop.
                            while (!(line = stdInput.readLine()).equals("")) {
                                /**
                                 * bu döngü registry de bulunan çıktı alanı değerlerini almak için
                                 * boş satıra kadar sonraki satırları alıyor.
                                 */
                                char ch = 9;//Tab key
                                // Each tab becomes "  :  " so a value's name and data read as a
                                // pair in the table cell.
                                line = line.replaceAll(String.valueOf(ch), "  :  ");
                                cardsList.add(line);
                            }
                        }
                    }
                } catch (Exception ex) {   //stdInput.readLine() null olunca buradayız
                }
            } while (line != null);
            try {
                stdInput.close();
            } catch (Exception ex) {
            }
            p.destroy();
        }
        // Falls back to a single empty row, so the returned table always has at least one row even
        // when exec failed or nothing matched.
        if (cardsList != null && cardsList.size() > 0) {
            data = new Object[cardsList.size()][1];
            for (int i = 0; i < cardsList.size(); i++) {
                data[i][0] = cardsList.get(i);
            }
        } else {
            data = new Object[1][1];
            data[0][0] = "";
        }

        JTable cards = new JTable(data, ColumnNames);
        // Disabling the table blocks selection and editing, so it works as a read-only listing.
        cards.setEnabled(false);
        cards.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        return cards;
    }

    /**
     * Acquires list of saved card reader drivers from windows registry
     * @return returns saved card readers' name list as JTable object
     */
    public static JTable getDriversList() {
        Process p = null;

        BufferedReader stdInput = null;
        String line = null;
        Object[][] data = null;

        List<String> readersList = new ArrayList<String>();
        String[] ColumnNames = {"Kayıtlı Kart Okuyucu Sürücüleri"};

        String compName = " \\\\";
        compName += System.getenv("ComputerName");

        // Unlike the other queries this one has no /s, so only the Readers key and its direct
        // subkeys are listed.
        String command = "reg query" + compName + "\\HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Cryptography\\Calais\\Readers";

        try {
            p = Runtime.getRuntime().exec(command);
            stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
        } catch (Exception ex) {
        }

        if (stdInput != null) {
            do {
                try {
                    line = stdInput.readLine();
                    // Any line containing Card is treated as a reader key header and trimmed to
                    // the text after the key path; the null check ends the loop without relying on
                    // an exception.
                    if (line != null && line.contains("Card")) {
                        /*Satırın başındaki kayıt anahtarı yolu atılarak
                         * yalnızca okuyucu ismi listeye eklenir.
                         */
                        readersList.add(line.substring(66));
                    }
                } catch (Exception ex) {
                }
            } while (line != null);
            try {
                stdInput.close();
            } catch (Exception ex) {
            }
            p.destroy();
        }
        if (readersList != null && readersList.size() > 0) {
            data = new Object[readersList.size()][1];
            for (int i = 0; i < readersList.size(); i++) {
                data[i][0] = readersList.get(i);
            }
        } else {
            data = new Object[1][1];
            data[0][0] = "";
        }

        JTable readers = new JTable(data, ColumnNames);
        readers.setEnabled(false);
        readers.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

        return readers;
    }

    /**
     * Acquires list of saved Cryptograpic providers from windows registry
     * @return returns saved Cryptography providers names as JTable object
     */
    public static JTable getProvidersList() {

        Process p = null;

        BufferedReader stdInput = null;
        String line = null;
        Object[][] data = null;

        List<String> providersList = new ArrayList<String>();
        String[] ColumnNames = {"Kayıtlı Servis Sağlayıcılar"};

        String compName = " \\\\";
        compName += System.getenv("ComputerName");

        String command = "reg query" + compName + "\\HKEY_LOCAL_MACHINE\\SOFTWARE\\Microsoft\\Cryptography\\Defaults\\Provider /s";

        try {
            p = Runtime.getRuntime().exec(command);
            stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
        } catch (Exception ex) {
        }

        if (stdInput != null) {
            do {

                try {
                    line = stdInput.readLine();
                    // Every line is tested here, not only key headers, and only the uppercase AKIS
                    // and UKIS spellings match; the value lines that follow are gathered the same
                    // way as in getSmartCardList.
                    if (line.contains("AKIS") || line.contains("UKIS")) {
                        /*Satırın başındaki kayıt anahtarı yolu atılarak
                         * yalnızca servis sağlayıcı ismi listeye eklenir.
                         */
                        providersList.add(line.substring(69));

                        while (!(line = stdInput.readLine()).equals("")) {
                            /**
                             * bu döngü registry de bulunan çıktı alanı değerlerini almak için
                             * boş satıra kadar sonraki satırları alıyor.
                             */
                            char ch = 9; //Tab key
                            line = line.replaceAll(String.valueOf(ch), "  :  ");
                            providersList.add(line);
                        }
                    }
                } catch (Exception ex) {
                }
            } while (line != null);
            try {
                stdInput.close();
            } catch (Exception ex) {
            }
            p.destroy();
        }

        if (providersList != null && providersList.size() > 0) {
            data = new Object[providersList.size()][1];
            for (int i = 0; i < providersList.size(); i++) {
                data[i][0] = providersList.get(i);
            }
        } else {
            data = new Object[1][1];
            data[0][0] = "";
        }

        JTable providers = new JTable(data, ColumnNames);
        providers.setEnabled(false);
        providers.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        return providers;
    }

    /**
     * Acquires Akis package versions from Windows registry
     * @return returns Akis installing package name and version as JTable
     */
    public static JTable getAkisPackageVersion() {

        Process p = null;

        BufferedReader stdInput = null;
        String line = null;
        Object[][] data = null;

        String[] ColumnNames = {"Kayıtlı Akis Yönetici Paketi"};
        String compName = " \\\\";
        compName += System.getenv("ComputerName");

        String command = "reg query" + compName + "\\HKEY_LOCAL_MACHINE\\SOFTWARE\\Classes\\Installer\\Products /s";
        System.out.println(command);

        try {
            p = Runtime.getRuntime().exec(command);
            stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
        } catch (Exception ex) {
            System.out.println(ex.toString());
        }

        if (stdInput != null) {
            do {
                try {
                    line = stdInput.readLine();
                    // Stops at the first line containing AKIS and leaves it in line; if no line
                    // matches, line ends up null and the not-found branch below runs.
                    if (line.contains("AKIS")) {
                        break;
                    }
                } catch (Exception ex) {
                }
            } while (line != null);
            try {
                stdInput.close();
            } catch (Exception ex) {
            }
            // Ends the reg process, which matters here because the loop can break before all of
            // its output has been read.
            p.destroy();
        }

        if (line != null) {
            data = new Object[1][1];
            // The last space-separated token is taken as the version, so a matched line ending in
            // "AKIS 1.4.7" yields "AKiS Yönetici 1.4.7".
            String[] temp = line.split(" ");
            data[0][0] = "AKiS Yönetici " + temp[temp.length - 1];
            // The field is set only on a match; when nothing is found it keeps its previous value,
            // which starts as the empty string.
            AKiSPackageVersion = data[0][0].toString();

        } else {
            System.out.println("not found");
            data = new Object[1][1];
            data[0][0] = "";
          }

        JTable versions = new JTable(data, ColumnNames);
        versions.setEnabled(false);
        versions.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        return versions;
    }

}
