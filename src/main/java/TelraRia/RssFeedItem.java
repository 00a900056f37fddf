package TelraRia;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

public class RssFeedItem implements TemplateElement {
	/**
	 * Element names this tag is recognized by.
	 */
	static final ElementName PUSH_ID = new ElementName("push","rsb:push","api:push","arc:push");
  /**
    * the name of this element.
    */
   private String name;

   /**
    * Encoding attribute; the value "cdata" marks the description as CDATA.
    */
   private TemplateAttribute encodingAttr;
    
   /** If descriptionAttr is present, the description attr is displaied as
    *  is and any element children are ignored. */
   private TemplateAttribute descriptionAttr;
   
   /** The rss items that the rss elements textual content will be rendered
    *  into. */
   private TemplateAttribute itemAttr;
   
   /** Node that is made current while the item is rendered.
    */
   private TemplateAttribute metaAttr; 
   

   /**
    * If titleAttr is present, its value is used as the item title.
    */
   private TemplateAttribute titleAttr;

   /**
    * the item node the content is loaded into.
    */
   private SettingsMap currentNode;


   /**
    * This is a pointer to the parsed position of the element in the
    * source.
    *
    */
   private TemplateNode source;

   public RssFeedItem(final TemplateNode source)
           throws TemplateException
   {
      this.name = null;
      this.source = source;
      this.name = PUSH_ID.resolve (source);

      final Enumeration e = this.source.attributes.elements();
      while (e.hasMoreElements())
      {
         final Attribute attribute = (Attribute) e.nextElement();
         final String aName = attribute.getName();
         final String aValue = attribute.getValue();

         if (aName.equalsIgnoreCase("item"))
            this.itemAttr = new TemplateAttribute(aValue,this.source);
         else if (aName.equalsIgnoreCase("title"))
            this.titleAttr = new TemplateAttribute(aValue,this.source);
         else if (aName.toLowerCase().startsWith("desc"))
            this.descriptionAttr = new TemplateAttribute(aValue,this.source);
         else if (aName.toLowerCase().startsWith("meta"))
            this.metaAttr = new TemplateAttribute(aValue,this.source);
         else if (aName.toLowerCase().startsWith("encod"))
            this.encodingAttr = new TemplateAttribute(aValue,this.source);			
         else
            throw new TemplateException(this.getName(),
                    "Unknown attribute " + aName + ".", this.source);
      }
   }

   /**
    *  Renders this element in the given context.
    *  @param context the context to work in
    *  @exception ApiException if an error occurs
    */
   @Override
   public void execute(final TemplateContext context)
           throws ApiException
   {
      context.setLocation(this.source.location);
      context.enter(this);
      try {
         render(this, context);
      }
      catch (final ApiException e) {
         context.error(this, e);
         throw e;
      }
      finally {
         context.exit(this);
      }
   }

   public static void render(final RssFeedItem rssFeedItem, final TemplateContext context)
           throws ApiException
   {
      boolean needsCDATA = false;
      String desc = null;
      String title = null;
      Vector oldDesc = null;
      Vector oldTitle = null;
      if ( rssFeedItem.encodingAttr!=null && rssFeedItem.encodingAttr.evaluate(context).toLowerCase().equals("cdata"))
             needsCDATA = true; 
      if (rssFeedItem.itemAttr != null){
    	  final String path=rssFeedItem.itemAttr.evaluate(context);
          rssFeedItem.currentNode = context.findNode(path);
          if (rssFeedItem.currentNode == null)
             throw new TemplateException(rssFeedItem.getName(),
                              "No such item " +rssFeedItem.itemAttr.evaluate(context),
                              rssFeedItem.source);
          // With isolateItems set and neither flag enabled, a copy is rendered and the source
          // node's children are removed, so later items do not see them.
          if(context.config.isolateItems && !FeatureFlags.isEnabled(40) && !FeatureFlags.isEnabled(41)){
        	  SettingsMap tmp = SettingsMap.copy(rssFeedItem.currentNode,true);
        	  rssFeedItem.currentNode.remove("*");
        	  rssFeedItem.currentNode = tmp;
          } 
      }
      else
         rssFeedItem.currentNode = context.getCurrentItem();

   

      // Flag 8 skips setting title and description, and also skips restoring them afterwards.
      if(!context.hasFlag(8)){
          if (rssFeedItem.titleAttr != null)
             title = rssFeedItem.titleAttr.evaluate(context);
          if (rssFeedItem.descriptionAttr== null) {
             OutputStream descriptionStream = null;
             try {
                final ByteArrayOutputStream bs = new ByteArrayOutputStream();
                descriptionStream = context.getOutputStream();
                // The children's output is captured so it can serve as the description; it is
                // still forwarded to the original stream.
                context.setOutputStream(bs);
                rssFeedItem.executeChildren(context);
                final byte[] result = bs.toByteArray();
                if (result.length > 0) {
                   if (descriptionStream != null)
                      descriptionStream.write(result);
                   desc = TextUtil.fromBytes(result);
                }
             }
             catch (final IOException e) {
                throw new TemplateException(rssFeedItem.getName(),
                                 "Unable to write to the template stream.",rssFeedItem.source);
             }
             finally 
             {
                // The original stream is restored even when a child fails.
                context.setOutputStream(descriptionStream);
                // An empty description is treated as no description.
                if((desc != null) && (desc.equals("")))
                   {
                      desc = null;
                   }
             }
          } else {  // desc attr
             desc =rssFeedItem.descriptionAttr.evaluate(context);
          }
          if (desc != null) {
          	 // The previous values are saved so the node can be restored after it is emitted.
          	 oldDesc = rssFeedItem.currentNode.getValues("rss:description",false);
             rssFeedItem.currentNode.set("rss:description", desc);   
          }
          if (title != null) {
          	oldTitle = rssFeedItem.currentNode.getValues("rss:title",false);
             rssFeedItem.currentNode.set("rss:title", title);   
          }
    }    
    if (needsCDATA) {	
    	rssFeedItem.currentNode.set("_cdata_description", "true");
    }
    
    SettingsMap metaCNode = null;
    if(rssFeedItem.metaAttr != null) {
		metaCNode = context.findNode(rssFeedItem.metaAttr.evaluate(context));
	}		
    if(metaCNode != null) {
		context.pushNode(metaCNode);
	}			 
    try {
		context.emitItem(rssFeedItem.currentNode);
	} finally {
		// Restores title and description and drops the CDATA marker even when emitting fails, so the
		// shared node is not left modified.
		if(!context.hasFlag(8)) {
            if (desc != null) { 
                rssFeedItem.currentNode.setValues("rss:description",oldDesc);
			}
			if (title != null) {
                rssFeedItem.currentNode.setValues("rss:title",oldTitle);
			}
		}
		if (needsCDATA) {
			rssFeedItem.currentNode.remove("_cdata_description");
		}
		if(metaCNode != null) {
	        context.popNode();
		}        
	}	  
}

   /**
    * Execute all the children of this element.
    * @param context the context to execute in
    * @exception ApiException if an error occurs
    */
   protected void executeChildren(final TemplateContext context)
           throws ApiException
   {
      if (this.source == null) return;
      final Vector v = this.source.getChildren();
      for (int i = 0; i <v.size(); i++) {
         final TemplateNode n = (TemplateNode) v.get(i);
         final TemplateElement f = (TemplateElement)n.handler;
         if (f != null) f.execute(context);
      }
   }

   /**
    * @return the name of this element.
    */
   public String getName()
   {
      return this.name;
   }
}
