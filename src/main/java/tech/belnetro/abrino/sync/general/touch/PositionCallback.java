package tech.belnetro.abrino.sync.general.touch;

public interface PositionCallback{

    /**
     * Receives a selected position. The caller decides what range it covers.
     */
    void onPositionSelected(int position);
}
