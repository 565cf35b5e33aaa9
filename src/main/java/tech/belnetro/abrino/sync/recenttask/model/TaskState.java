/*
 * Maps each task state to the integer code stored in TaskRecord.status. All comparisons go through
 * getCode.
 */
package tech.belnetro.abrino.sync.recenttask.model;

public enum TaskState {
    // -1 NO_ACTION
    // 0 COMPLETE
    // 1 CANCEL
    // 2 Failed
    // 3 NOT START
    // 4 Doing
    COMPLETE(0) , DOING(4) , FAILED(2) , CANCEL(1) , NOT_START(3) , NO_ACTION(-1);

    private int code;

    TaskState(int c) {
        code =c ;
    }

    public int getCode ( ) {
        return code;
    }

}
