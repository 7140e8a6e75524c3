/*
 * An abstract dispatch response holding one fixed name, which subclasses supply through the
 * protected constructor.
 */
package com.telsavan.workflow.common.block.selection.util;

import com.telsavan.common.dispatch.DispatchResponse;

public abstract class NameSelection implements DispatchResponse
{
  private final String name ;

  protected NameSelection(String pName)
  {
	  name = pName;
  }
  
  public String getName()
  {
    return name ;
  }

  /**
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    // Uses the runtime subclass's simple name, so subclasses print distinctly without overriding
    // this.
    return "["+getClass().getSimpleName()+" name: "+getName()+"]";
  }
  

}
