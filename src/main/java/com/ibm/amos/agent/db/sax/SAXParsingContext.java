package com.ibm.amos.agent.db.sax;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Provides methods to track the objects as the SAX document is parsed. This
 * class is used by all of the SAX handlers.
 * 
 * 
 */
public class SAXParsingContext {
    private static final String SAXParsingContext_java_sourceCodeID = "$Id: @(#)67  1.1 src/oss/java/classes/com/ibm/amos/agent/db/sax/SAXParsingContext.java, oss.agent, ossagent600, 080714a 08/02/24 23:43:29 @(#) $";

    // Stack used to track which object is currently being parsed.
    private Stack<Object> _objectStack;

    // Reference to the current object
    private Object _currentObject;

    // First object parsed by the context, unless a root was given
    private Object _rootObject;

    /**
     * A given root is only reported by getRootObject. It is not pushed and does not become the
     * current object, which starts as null.
     */
    public SAXParsingContext(Object root) {
        _objectStack = new Stack<Object>();
        _currentObject = null;
        _rootObject = root;
    }

    public SAXParsingContext() {
        this(null);
    }

    // Return the first object of interest seen during parsing
    public Object getRootObject() {
        return _rootObject;
    }

    // Provides easy access to the object which contains the element's data.
    public Object getCurrentObjectsParent() {
        // The stack top is the object that was current before the latest startObject, and for the
        // first object that is null. Throws EmptyStackException when nothing has been started.
        return _objectStack.peek();
    }

    // Returns the current object of interest for the parsing
    public Object getCurrentObject() {
        return _currentObject;
    }

    // Add a new object of interest
    public void startObject(Object newObject) {
        // the first object of interest seen is the database root
        if (_rootObject == null) {
            // Set once. Later objects, and a root given to the constructor, are never replaced.
            _rootObject = newObject;
        }

        // The previous current object, even null, is saved so the matching endObject can restore
        // it.
        _objectStack.push(_currentObject);
        _currentObject = newObject;
    }

    // Closing the object causes the parent object to become the
    // object of interest.
    public void endObject() throws EmptyStackException {
        // Every endObject must pair with an earlier startObject, or this throws
        // EmptyStackException.
        _currentObject = _objectStack.pop();
    }
}
