package unnamed;

/**
 * A sound resource: its path and the content type that Manager.createPlayer needs for it.
 */
public final class Sound {
    public String path;

    public Sound(String path) {
        this.path = path;
    }

    /**
     * MIDI for .mid files, WAV for the others.
     */
    public final String getMimeType() {
        if (path.endsWith(".mid")) return "audio/midi";
        return "audio/x-wav";
    }
}
