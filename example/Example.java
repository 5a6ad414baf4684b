import java.rmi.MarshalledObject;
import java.util.ArrayList;
import java.util.List;

import com.common.system.RemoteMaker;

/**
 * Wraps a word list with RemoteMaker, hands the proxy through RMI marshalling
 * and adds each command-line word through the marshalled copy.
 */
public class Example {

    public interface Words {
        int add(String word);
    }

    public static class WordList implements Words {
        public final List<String> words = new ArrayList<>();

        public int add(String word) {
            words.add(word);
            return words.size();
        }
    }

    public static void main(String[] args) throws Exception {
        WordList original = new WordList();
        Words proxy = (Words) RemoteMaker.make(original, Words.class);
        Words copy = new MarshalledObject<>(proxy).get();
        for (String word : args) {
            System.out.println("add(" + word + ") over RMI -> " + copy.add(word));
        }
        System.out.println("original now holds: " + original.words);
        System.exit(0);
    }
}
