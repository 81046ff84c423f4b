package com.evlevan.common.objects;

/**
 * One control of the app that a MIDI message can be learned for, as the engine lists them
 * (RLEngine.getMidiLearningLearnablesIn, retrieveAndResetRecentlyModifiedLearnables). Built by the
 * native side with the constructor (String, String, String), JNI signature
 * "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V".
 * <p>
 * identifier is what RLEngine.startLearning and clearLearnable take, name the text shown for it,
 * learnedMessage a description of the MIDI message assigned to it (empty when none).
 */
public final class MidiLearnable {

    public final String identifier;
    public final String name;
    public final String learnedMessage;

    public MidiLearnable(String identifier, String name, String learnedMessage) {
        this.identifier = identifier;
        this.name = name;
        this.learnedMessage = learnedMessage;
    }
}
