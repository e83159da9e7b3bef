/*
 * Runs one of four jobs chosen by kind, casting payload to the type that job needs. Kind 15 clears
 * the shared server list, fetches a page from up to three addresses in turn, decrypts the block
 * between two markers and adds the rows that match the app code. It then posts a kind 14 task,
 * wrapping itself, to the UI thread. Kind 14 reads the activity through that wrapped task and then
 * goes to login, asks to uninstall a sibling package, or shows an error alert. Kind 16 closes the
 * login activity's task and exits the process, and any other kind scrolls an option dialog toward
 * the entry nearest the current price.
 */
package app.ui.listener;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.daolmini.R;
import com.brilaria.ui.IntroActivity;
import com.brilaria.ui.LoginActivity;

import config.AppConfig;
import config.FeatureFlags;
import app.dialog.OptionSelectDialog;
import app.format.ValueFormatter;
import logging.ErrorLogger;
import trade.data.OptionCode;
import app.protocol.ServerConfig;
import app.ui.AppContext;
import app.ui.IpPatterns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Scanner;

public final class DeferredTask implements Runnable {
    /**
     * Selects the branch in run; kinds 14, 15 and 16 are named, and every other value takes the
     * option-scrolling branch.
     */
    public final int kind;
    /**
     * Its type depends on kind: a DeferredTask holding an IntroActivity for 14, an IntroActivity
     * for 15, a FinishOnDismissListener whose target is a LoginActivity for 16, and an
     * OptionSelectDialog otherwise.
     */
    public final Object payload;

    public DeferredTask(int kind, Object payload) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 14:
                // This payload is the kind 15 task that posted this one, so its own payload is the
                // IntroActivity.
                DeferredTask parentTask = (DeferredTask) payload;
                ((IntroActivity) parentTask.payload).dismissProgressDialog();
                IntroActivity introActivity = (IntroActivity) parentTask.payload;
                // Kind 15 sets started to whether any matching server was added; when it is false,
                // the retry alert below is shown instead.
                if (introActivity.started) {
                    String brandCode = AppConfig.brandCode;
                    // With no brand code there is no sibling package name to build, so login goes
                    // ahead.
                    if (brandCode == null || brandCode.length() <= 0) {
                        introActivity.goToLogin();
                        return;
                    }
                    // The brand code is lower-cased and appended, so "ABC" gives "com.brilaria.abc".
                    // If that is this app's own package, no check is needed.
                    String packageName = "com.brilaria." + AppConfig.brandCode.toLowerCase();
                    if (introActivity.getPackageName().equals(packageName)) {
                        introActivity.goToLogin();
                        return;
                    }
                    PackageManager packageManager = introActivity.getPackageManager();
                    // This stays 0 if the lookup throws, so a failed check counts as not installed
                    // and login proceeds.
                    int installed = 0;
                    try {
                        if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                            installed = 1;
                        }
                    } catch (Exception e) {
                        ErrorLogger.log(AppContext.class, e);
                    }
                    if (installed == 0) {
                        introActivity.goToLogin();
                        return;
                    }
                    // the other flavour of the app is installed: ask to uninstall it
                    Uri uriFromParts = Uri.fromParts("package", packageName, null);
                    Intent intent = new Intent("android.intent.action.DELETE", uriFromParts);
                    // The result of the uninstall screen comes back through the activity's
                    // resultLauncher.
                    intent.putExtra("android.intent.extra.RETURN_RESULT", true);
                    introActivity.resultLauncher.launch(intent);
                    return;
                }
                introActivity.showAlert(null, introActivity.getString(R.string.query_info_error_retry_after)).setOnDismissListener(new FinishOnDismissListener(0, this));
                return;
            case 15:
                IntroActivity activity = (IntroActivity) payload;
                ArrayList servers = ServerConfig.instances;
                // The list is cleared first so that each run replaces the shared entries; if
                // nothing matches, the list stays empty.
                servers.clear();
                String page = AppConfig.fetchPage(FeatureFlags.decode("LUYPB0J6Z6JZJ7ISIYZ6J72BJ9BRJRJ5J3TBBWI8J3QJJ8UBJZJ8TBJ7Z6I8VBQJJRIYI7I0I91IIYI0ITIYI91IIYI4IY"));
                String serverList;
                if (page == null || page.length() == 0) {
                    // Each fallback address is fetched only when the previous fetch gave null or
                    // an empty page.
                    page = AppConfig.fetchPage(FeatureFlags.decode("M2TA1NO0QZD9QPP7QZN9QZP6QZP5PVC4P1P8WPPVP6N9P8PVPXC4PXP8NVP4C4P1P8P53PPZPXP4U5C4NVP5TNN9P2NVO8DTN2O5D9DTO0P2N4DTO7P7PZP5P13PP7P5WPP7P1PZWPP21NO0O7O8"));
                    if (page == null || page.length() == 0) {
                        page = AppConfig.fetchPage(FeatureFlags.decode("E7N5B6C0QZJ3C1E1E4QZC6J2C0VBC0I95BB9E74MM0MSQZEWC0C6J4I0I9JZEWBWJ9J4E4J3J9C1C0E4E7M2M1E7M2EXE7MSM2EX6EM2E4EX6E"));
                    }
                }
                if (page == null || page.length() == 0) {
                    serverList = "";
                } else {
                    // the list sits between two bracketed markers in the page
                    String startMarker = "[" + FeatureFlags.decode("2AK0NUPZP0O6O1PXK4XNP9OYO2P7O3") + "]";
                    int startIndex = page.indexOf(startMarker);
                    int endIndex = page.indexOf("[" + FeatureFlags.decode("LUP5AUHYQHHSI0ZFA73IZ6H6I9") + "]");
                    // Spaces, line breaks and paragraph tags are stripped before decrypting. A
                    // page that lacks the end marker, or a decrypt failure, gives an empty list.
                    try {
                        String body = page.substring(startMarker.length() + startIndex, endIndex).replaceAll(" ", "")
                                .replaceAll("<br/>", "").replaceAll("<br>", "").replaceAll("<p>", "")
                                .replaceAll("</p>", "").replaceAll("[\r\n]", "").trim();
                        serverList = AppConfig.decrypt(body);
                    } catch (Exception e) {
                        ErrorLogger.log(AppConfig.class, e);
                        serverList = "";
                    }
                }
                int found = 0;
                if (serverList.length() != 0) {
                    Scanner scanner = new Scanner(serverList);
                    // The first line of the decrypted text is read and discarded, so it is treated
                    // as a header.
                    scanner.nextLine();
                    while (scanner.hasNextLine()) {
                        String line = scanner.nextLine().trim();
                        // Blank lines and lines starting with # are skipped.
                        if (line.length() != 0 && !line.startsWith("#")) {
                            // Columns are tab-separated: column 0 or 1 is matched against appCode,
                            // column 1 becomes brandCode, column 4 is the host and the optional
                            // column 5 is the command port.
                            String[] columns = line.split("\\t");
                            if (AppConfig.appCode.equals(columns[0]) || AppConfig.appCode.equals(columns[1])) {
                                // Each matching row overwrites brandCode, so the last matching row
                                // wins.
                                AppConfig.brandCode = columns[1];
                                ServerConfig serverConfig = new ServerConfig();
                                serverConfig.host = columns[4];
                                serverConfig.host = serverConfig.host.replaceAll(" ", "");
                                if (columns.length > 5) {
                                    serverConfig.commandPort = Integer.parseInt(columns[5]);
                                }
                                // The other ports are fixed offsets from the command port: with
                                // 9000, the data port is 9001, the stream port 9002 and the notify
                                // port 9005. Without column 5, commandPort keeps whatever value
                                // ServerConfig starts with.
                                int basicPort = serverConfig.commandPort;
                                serverConfig.dataPort = basicPort + 1;
                                serverConfig.streamPort = basicPort + 2;
                                serverConfig.notifyPort = basicPort + 5;
                                // A host already in dotted IPv4 form is kept as it is.
                                if (!IpPatterns.IPV4.matcher(serverConfig.host).matches()) {
                                    // resolve the host name to its first IPv4 address
                                    try {
                                        String hostIp = serverConfig.host;
                                        InetAddress[] allByName = InetAddress.getAllByName(hostIp);
                                        int length = allByName.length;
                                        int i = 0;
                                        while (true) {
                                            if (i < length) {
                                                InetAddress inetAddress = allByName[i];
                                                if (inetAddress instanceof Inet4Address) {
                                                    serverConfig.host = ((Inet4Address) inetAddress).getHostAddress();
                                                    break;
                                                } else {
                                                    i++;
                                                }
                                            } else {
                                                // If no IPv4 address is found, the throw leads to
                                                // the catch below, so the host keeps its name.
                                                throw new UnknownHostException("No IPv4 address found for " + hostIp);
                                            }
                                        }
                                    } catch (UnknownHostException e2) {
                                        e2.printStackTrace();
                                    }
                                }
                                // The entry is added whether or not its name could be resolved.
                                servers.add(serverConfig);
                            }
                        }
                    }
                    if (servers.size() != 0) {
                        found = 1;
                    }
                }
                activity.started = found != 0;
                // Kind 14 touches views, so it is posted to the UI thread with this task as its
                // payload. It is posted only while the message view exists and the activity is not
                // finishing.
                if (activity.messageView != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new DeferredTask(14, this));
                    return;
                }
                return;
            case 16:
                ((LoginActivity) ((FinishOnDismissListener) payload).target).finishAffinity();
                System.exit(0);
                return;
            default:
                OptionSelectDialog optionSelectDialog = (OptionSelectDialog) payload;
                String price = optionSelectDialog.currentPrice;
                ArrayList options = optionSelectDialog.callOptions;
                int index;
                // When there is no current price, the middle entry becomes the target and
                // selectedOption is left unchanged.
                if (price != null && price.length() != 0) {
                    long priceValue = ValueFormatter.parseScaledLong(price);
                    long closest = Long.MAX_VALUE;
                    index = -1;
                    // Scanning stops at the first entry that is no closer, so the list is assumed
                    // ordered. On a tie the earlier entry is kept. index counts the entries that
                    // improved, less one: the closest entry's position.
                    for (OptionCode optionCode : (ArrayList<OptionCode>) options) {
                        // Trace with expiry values 100, 200 and 300 and a price of 210: the
                        // distances are 110, 10 and 90. The first two improve, so index becomes 1;
                        // the third is not closer, so the loop stops with the 200 entry selected.
                        long distance = Math.abs(optionCode.expiry - priceValue);
                        if (distance < closest) {
                            optionSelectDialog.selectedOption = optionCode;
                            index++;
                            closest = distance;
                            continue;
                        }
                        break;
                    }
                } else {
                    // With 7 options, index is 3.
                    index = options.size() / 2;
                }
                // This covers an empty list, where index stays -1 or size/2 equals size, both 0.
                if (index < 0 || index >= options.size()) {
                    return;
                }
                int first = optionSelectDialog.layoutManager.findFirstVisibleItemPosition();
                int last = optionSelectDialog.layoutManager.findLastVisibleItemPosition();
                // Both positions are NO_POSITION while nothing is laid out, and then no scroll is
                // made.
                if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
                    return;
                }
                // The target is moved back by half the visible count. With items 10 to 19 visible,
                // half is 5, so index 12 gives 7; a negative target is clamped to 0.
                int half = ((last - first) + 1) / 2;
                int target = index - half;
                optionSelectDialog.scrollToOption(target < 0 ? 0 : target);
                return;
        }
    }
}
