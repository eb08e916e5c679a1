/*
 * Navigation callbacks that screens call on their host activity to move between the play, result
 * and main screens. They pass along player names, words, times, and the chosen category and comp
 * values.
 */
package com.valbero.hangman;

public interface ActivityEventInterface {
    void startGame(int category, int comp, boolean rewarded);

    void startGame(String firstName, String firstWord, String secondName, String secondWord);

    void nextPlayer(String firstName, String firstWord, int firstTime, String secondName, String secondWord);

    void onePlayerResult(int category, int comp, String word, int time);

    void twoPlayersResult(String firstName, String firstWord, int firstTime, String secondName, String secondWord, int secondTime);

    void twoPlayersPlayAgain(String firstName, String secondName);

    void showAdAndStartGame(int category, int comp);
}
