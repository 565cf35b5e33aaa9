/*
 * Plain holder for one action: an int title, an int icon, a method name string and int start and
 * finish messages. The constructor sets all five, and the only setters are for the two messages.
 */
package tech.belnetro.abrino.sync.general.classes;

public class Action {
     int title;
     int icon;
     String methodName;
     int startMessage;
     int finishMessage;


    public Action(int title,int icon,String methodName,int startMessage,int finishMessage){
        this.title=title;
        this.icon=icon;
        this.methodName=methodName;
        this.startMessage=startMessage;
        this.finishMessage=finishMessage;

    }
    public int getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public String getMethodName() {
        return methodName;
    }

    public int getStartMessage() {
        return startMessage;
    }

    public void setStartMessage(int startMessage) {
        this.startMessage = startMessage;
    }

    public int getFinishMessage() {
        return finishMessage;
    }

    public void setFinishMessage(int finishMessage) {
        this.finishMessage = finishMessage;
    }
}
