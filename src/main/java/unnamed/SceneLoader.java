package unnamed;

/** Gives the bytes of a resource by id; the sound player loads its sounds through it. */
public interface SceneLoader {

    byte[] load(int id);
}
