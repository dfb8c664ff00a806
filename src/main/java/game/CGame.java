/*
 * Static globals shared by the activity, the flyers and the gift button: context, screen number,
 * settings, map, player and the actor list.
 */
package game;

import android.content.Context;

import game.flyer.Actor;

public final class CGame {
    public static Context context;
    public static int currentScreen;
    public static RemoteConfig remoteConfig;
    public static GameMap map;
    public static Actor player;
    // Actors form a linked list: firstActor, then nextActor[i], ending at -1.
    public static Actor[] actors;
    /**
     * Indexed in step with actors: nextActor[i] gives the index after actors[i].
     */
    public static int[] nextActor;
    public static int firstActor = -1;
}
