package vchat.faceme.message.view.fragment;

/**
 * Listens for the record screen's effect panel.
 */
class RecordEffectListener implements RecordFragment.ShowEffectListener {

    RecordEffectListener(RecordFragment fragment) {
    }
}
