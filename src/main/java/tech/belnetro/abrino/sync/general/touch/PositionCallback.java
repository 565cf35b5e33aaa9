package tech.belnetro.abrino.sync.general.touch;

public interface PositionCallback{

    /**
     * Receives the visibility the host's toolbar should take: View.VISIBLE or View.GONE.
     */
    void onToolbarVisibilityChanged(int visibility);
}
