package com.talrero.rtl.msg.jms;

/** 
 * Topic message router whose destinations can be set up with NoLocal routing.
 */
public class JMSTopicMsgRouter extends JMSBaseMsgRouter {
    
    /**
     * Default constructor
     */
    public JMSTopicMsgRouter() {
        setConnectionFactory(JMSTopic.CONNECTION_FACTORY);
    }
    

    /**
     * Nolocal parameter constructor
     * @param bNoLocal
     */
    public JMSTopicMsgRouter(boolean bNoLocal){
        // Only topics created after this constructor or setter get the no-local setting; existing
        // ones keep theirs.
        m_bNoLocal = bNoLocal;
        setConnectionFactory(JMSTopic.CONNECTION_FACTORY);
    }    

    private boolean  m_bNoLocal = false;
    
    public void setNoLocalRouting(boolean noLocal) {
        m_bNoLocal = noLocal;
    }
    
    public boolean getNoLocalRouting() {
        return m_bNoLocal;
    }
    
    protected JMSDestination  instantiateDestination(String topic)    {
        return new JMSTopic(topic, m_bNoLocal);
    }
}
