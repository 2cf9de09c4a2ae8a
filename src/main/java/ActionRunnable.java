/**
 * Runs one canvas operation picked by the action code: 0 fetches popular designs, 1 latest, 2 the
 * user's own, 3 submits a rating, 4 searches, and any other code does nothing. If the chosen
 * method throws, busy and subState become 0, designCount becomes -1 and the global state becomes
 * 230.
 */
final class ActionRunnable implements Runnable {

    private DressupCanvas2 target;
    public int action;

    public ActionRunnable(DressupCanvas2 target, int action) {
        this.target = target;
        this.action = action;
    }

    public final void run() {

        try {
        switch (action) {
            case 0:
                target.fetchPopularDesigns();
                break;
            case 1:
                target.fetchLatestDesigns();
                break;
            case 2:
                target.fetchMyDesigns();
                break;
            case 3:
                target.submitRating();
                break;
            case 4: target.searchDesigns(); 
                break;
            default: break;
        }
        } catch (Exception e) {
            target.busy = 0;
            target.designCount = -1;
            target.subState = 0;
            DressupDolls2.state = 230;
        }
    }
}
