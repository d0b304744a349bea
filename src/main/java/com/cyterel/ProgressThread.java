/*
 * Polls the Updater once a second and shows download progress: a size label in thousands, a
 * percentage on the progress bar, and a time estimate once enough data and time exist. The loop
 * ends when Updater.getCheckLabelTwo(owner) turns true, and then the bar is set to 100 and both
 * labels get their final text. In test mode the first pass only sets the elapsed label and
 * returns, so the completion step is skipped.
 */
package com.cyterel;

class ProgressThread extends Thread {
    /**
     * The Updater whose counters are read and whose labels and progress bar are written on each
     * pass.
     */
    private final Updater owner;

    ProgressThread(Updater updater) {
        owner = updater;
    }

    public void run() {
        boolean flag = Updater.testMode;
        while(!Updater.getCheckLabelTwo(owner)) {
            if(flag) {
                owner.elapsedLabel.setText(Updater.getStartTime(owner).getString(decodeString("")));
                return;
            }
            // A zero total skips the whole display step, which also keeps the division below from
            // dividing by zero.
            if(Updater.getContentPanel(owner) != 0L) {
                owner.sizeLabel.setText((new StringBuffer()).append(Updater.getCheckLabelOne(owner) / 1000L).append(decodeString("")).append(Updater.getContentPanel(owner) / 1000L).append(decodeString("")).toString());
                // Percentage from bytes done over the total, e.g. 250000 of 1000000 gives
                // 100*250000/1000000 = 25; the long product keeps large byte counts from
                // overflowing int.
                long l = (100L * Updater.getCheckLabelOne(owner)) / Updater.getContentPanel(owner);
                owner.progressBar.setValue((int)l);
                owner.progressBar.setString((new StringBuffer()).append(l).append("").toString());
                if(owner.startTime != 0L && Updater.getCheckLabelOne(owner) != 0L) {
                    long l1 = System.currentTimeMillis() - owner.startTime;
                    // No estimate during the first five seconds, so early readings do not give a
                    // wild figure.
                    if(l1 > 5000L) {
                        // Remaining seconds are elapsed time per byte times bytes left, e.g. 10000
                        // ms for 250000 bytes with 750000 left gives 30000 ms, or 30 s, shown
                        // below as 0 minutes and 30 seconds.
                        double d = ((double)l1 / (double)Updater.getCheckLabelOne(owner) * (double)(Updater.getContentPanel(owner) - Updater.getCheckLabelOne(owner))) / 1000D;
                        owner.elapsedLabel.setText((new StringBuffer()).append((int)d / 60).append(decodeString("")).append((int)d % 60).append(decodeString("")).toString());
                    }
                }
            }
            try {
                Thread.sleep(1000L);
            }
            catch(Exception exception) { }
        }
        owner.progressBar.setValue(100);
        owner.progressBar.setString(decodeString(""));
        owner.sizeLabel.setText(Updater.getStartTime(owner).getString(decodeString("")));
        owner.elapsedLabel.setText(Updater.getStartTime(owner).getString(decodeString("")));
    }

    // XOR with a five-character rotating key
    private static String decodeString(String s) {
        char ac[] = s.toCharArray();
        int i = ac.length;
        int j = 0;
        if (j < i) do {
            char c;
            switch(j % 5) {
            case 0:
                c = 'l';
                break;
            case 1:
                c = '\017';
                break;
            case 2:
                c = ']';
                break;
            case 3:
                c = 'y';
                break;
            default:
                c = 'H';
                break;
            }
            ac[j] = (char)(ac[j] ^ c);
            j++;
        } while(j < i);
        return new String(ac);
    }
}
