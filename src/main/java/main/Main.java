/*
 * Entry point: creates the MainNice view and passes it to a new ConnectionController.
 */
package main;

import controllers.ConnectionController;

import view.MainNice;

public class Main {

    public static void main(String[] args) {
        MainNice view = new MainNice();
        new ConnectionController(view);
    }

}
